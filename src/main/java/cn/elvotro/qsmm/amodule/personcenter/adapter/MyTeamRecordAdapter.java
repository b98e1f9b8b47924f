/*
 * Renders one rebate record row with the member's user name, rebate total, status label and
 * creation time.
 */
package cn.elvotro.qsmm.amodule.personcenter.adapter;

import android.content.Context;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.common.CommonAdapter;
import cn.elvotro.qsmm.amodule.common.ViewHolder;

import java.util.List;
import java.util.Map;

public class MyTeamRecordAdapter extends CommonAdapter<Map<String, Object>> {
	public MyTeamRecordAdapter(Context context, List<Map<String, Object>> data, int layoutId) {
		super(context, data, layoutId);
	}
	public MyTeamRecordAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.item_team_record);
	}

	@Override
	public void convert(ViewHolder holder, Map<String,Object> item) {
		holder.setText(R.id.name, item.get("userName").toString());
		holder.setText(R.id.money, item.get("rebateTotal").toString());
		String state = "";
		// rebateStatus "0" shows the in-progress label, "1" the success label, and any other value
		// the failure label.
		if("0".equals(item.get("rebateStatus").toString())){
			state = "返利中";
		}else if("1".equals(item.get("rebateStatus").toString())){
			state = "返利成功";
		}else{
			state = "返利失败";
		}
		holder.setText(R.id.status, state);
		// Each space in createDate becomes a line break, so a date and time separated by a space
		// show on two lines.
		holder.setText(R.id.time, item.get("createDate").toString().replace(" ","\n"));
	}
}
