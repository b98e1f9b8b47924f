/*
 * Binds each store map to a list row, using item_store unless another layout id is given. It
 * copies the storeName, storeAddress and storeContact values into the row's three TextViews.
 */
package cn.elvotro.qsmm.amodule.store.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.common.CommonAdapter;
import cn.elvotro.qsmm.amodule.common.ViewHolder;

import java.util.List;
import java.util.Map;

public class StoreAdapter extends CommonAdapter<Map<String, Object>> {
    public StoreAdapter(Context context, List<Map<String, Object>> data, int layoutId) {
        super(context, data, layoutId);
    }

    public StoreAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data, R.layout.item_store);
    }

    @Override
    public void convert(ViewHolder holder, Map<String, Object> item) {
        TextView name = holder.getView(R.id.name);
        TextView address = holder.getView(R.id.address);
        TextView tel = holder.getView(R.id.tel);
        // All three keys must hold non-null values, because toString is called on each one
        // directly.
        name.setText(item.get("storeName").toString());
        address.setText(item.get("storeAddress").toString());
        tel.setText(item.get("storeContact").toString());
    }
}
