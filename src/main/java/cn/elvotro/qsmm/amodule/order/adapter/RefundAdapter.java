/*
 * Binds refund orders to rows through CommonAdapter. Each order is a map holding a JSON products
 * string, an orderTotal and an orderStatus. For every row it parses the products, totals their
 * amounts, hands them to a nested OrderDetailAdapter and picks a status label.
 */
package cn.elvotro.qsmm.amodule.order.adapter;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.common.CommonAdapter;
import cn.elvotro.qsmm.amodule.common.ViewHolder;
import cn.elvotro.qsmm.utils.JsonUtil;

import java.util.List;
import java.util.Map;

public class RefundAdapter extends CommonAdapter<Map<String, Object>> {

    public RefundAdapter(Context mContext, List<Map<String, Object>> mDatas, int mLayoutId) {
        super(mContext, mDatas, mLayoutId);
    }

    /**
     * Uses the item_order row layout. Any layout given to the other constructor needs the same
     * view ids, because convert looks each of them up.
     */
    public RefundAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list, R.layout.item_order);
    }


    @Override
    public void convert(ViewHolder holder, Map<String, Object> item) {
        holder.getView(R.id.layout_fukuan);
        holder.getView(R.id.layout_daifahuo);
        holder.getView(R.id.layout_daishouhuo);
        holder.getView(R.id.layout_daipingjia);
        ListView listView = holder.getView(R.id.listView);
        List<Map<String, Object>> products = JsonUtil.json2list(item.get("products").toString());
        int num = 0;
        // Sums each product's amount field as an integer, e.g. amounts "2" and "3" give 5. A
        // missing or non-numeric amount throws.
        for (Map<String, Object> map : products) {
            num += Integer.parseInt(map.get("amount").toString());
        }
        TextView numTv = holder.getView(R.id.num);
        numTv.setText("共计" + num + "件商品");

        OrderDetailAdapter orderDetailAdapter = new OrderDetailAdapter(mContext, products, "order");
        listView.setAdapter(orderDetailAdapter);
        holder.setText(R.id.money, item.get("orderTotal").toString());

        // Only status "6" gets the in-progress refund label; every other value gets the completed
        // one.
        if ("6".equals(item.get("orderStatus").toString())) {
            holder.setText(R.id.status, "退款中");
        } else {
            holder.setText(R.id.status, "退款完成");
        }
    }
}
