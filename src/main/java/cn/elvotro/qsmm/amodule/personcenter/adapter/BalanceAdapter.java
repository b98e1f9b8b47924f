/*
 * Renders one balance history row: operationType picks a label and whether the amount gets a plus
 * sign, and createDate fills the time field.
 */
package cn.elvotro.qsmm.amodule.personcenter.adapter;

import android.content.Context;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.common.CommonAdapter;
import cn.elvotro.qsmm.amodule.common.ViewHolder;

import java.util.List;
import java.util.Map;

public class BalanceAdapter extends CommonAdapter<Map<String,Object>> {
	public BalanceAdapter(Context context, List<Map<String,Object>> data, int layoutId) {
		super(context, data, layoutId);
	}
	public BalanceAdapter(Context context, List<Map<String,Object>> data) {
		super(context, data, R.layout.item_balance);
	}

	@Override
	public void convert(ViewHolder holder, Map<String,Object> item) {
		String types = item.get("operationType").toString();
		// Types "0", "3" and "4" are credits and get a "+" prefix, so thisAmount "12.50" with type
		// "3" shows "+12.50"; types "1", "2" and "5" show the amount unchanged. Any other type
		// sets neither the type nor the money text, only the time.
		if ("0".equals(types)) {
			holder.setText(R.id.type, "充值");
			holder.setText(R.id.money, "+" + item.get("thisAmount").toString());
		} else if ("1".equals(types)) {
			holder.setText(R.id.type, "支付");
			holder.setText(R.id.money, item.get("thisAmount").toString());
		} else if ("2".equals(types)) {
			holder.setText(R.id.type, "提现");
			holder.setText(R.id.money, item.get("thisAmount").toString());
		} else if ("3".equals(types)) {
			holder.setText(R.id.type, "退款");
			holder.setText(R.id.money, "+" + item.get("thisAmount").toString());
		} else if ("4".equals(types)) {
			holder.setText(R.id.type, "返利");
			holder.setText(R.id.money, "+" + item.get("thisAmount").toString());
		} else if ("5".equals(types)) {
			holder.setText(R.id.type, "手续费扣款");
			holder.setText(R.id.money, item.get("thisAmount").toString());
		}
		holder.setText(R.id.time, item.get("createDate").toString());
	}
}
