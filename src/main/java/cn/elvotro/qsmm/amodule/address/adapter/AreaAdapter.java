/*
 * List adapter for the province, city and area pickers. Each row is a map from the selAreas
 * response, and only its "name" value is shown, in the name TextView of item_area.
 */
package cn.elvotro.qsmm.amodule.address.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.common.CommonAdapter;
import cn.elvotro.qsmm.amodule.common.ViewHolder;

import java.util.List;
import java.util.Map;

public class AreaAdapter extends CommonAdapter<Map<String,Object>> {
    private String type;
    public AreaAdapter(Context context, List<Map<String,Object>> data, int layoutId) {
        super(context, data, layoutId);
    }


    public AreaAdapter(Context context, List<Map<String,Object>> data, String type ) {
        // Every picker uses this constructor, which fixes the row layout to item_area.
        super(context, data,R.layout.item_area);
        this.type=type;
    }
    @Override
    public void convert(ViewHolder holder, Map<String,Object> item) {
        TextView textView=holder.getView(R.id.name);
        // Throws if a row has no "name" entry.
        textView.setText(item.get("name").toString());
    }
}
