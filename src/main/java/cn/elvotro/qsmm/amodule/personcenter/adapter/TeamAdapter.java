/*
 * Renders one team member row from a map, copying its userName and createDate values as text into
 * the name and time views; both keys must be present, since toString is called on each value.
 */
package cn.elvotro.qsmm.amodule.personcenter.adapter;

import android.content.Context;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.common.CommonAdapter;
import cn.elvotro.qsmm.amodule.common.ViewHolder;

import java.util.List;
import java.util.Map;

public class TeamAdapter extends CommonAdapter<Map<String,Object>> {
	public TeamAdapter(Context context, List<Map<String,Object>> data, int layoutId) {
		super(context, data, layoutId);
	}
	public TeamAdapter(Context context, List<Map<String,Object>> data) {
		super(context, data, R.layout.item_team);
	}

	@Override
	public void convert(ViewHolder holder, Map<String,Object> item) {
		holder.setText(R.id.name, item.get("userName").toString());
		holder.setText(R.id.time, item.get("createDate").toString());
	}
}
