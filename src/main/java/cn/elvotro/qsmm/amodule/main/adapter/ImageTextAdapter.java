/*
 * Fills a grid cell from a map: the background comes from a drawable resource id under "image" and
 * the label from "text". The layout defaults to item_gridview.
 */
package cn.elvotro.qsmm.amodule.main.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.common.CommonAdapter;
import cn.elvotro.qsmm.amodule.common.ViewHolder;

import java.util.HashMap;
import java.util.List;

public class ImageTextAdapter extends CommonAdapter<HashMap<String, Object>> {
    public ImageTextAdapter(Context context, List<HashMap<String, Object>> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
    }

    public ImageTextAdapter(Context context, List<HashMap<String, Object>> mDatas) {
        super(context, mDatas, R.layout.item_gridview);
    }

    @Override
    public void convert(ViewHolder viewHodler, HashMap<String, Object> item) {
        ImageView imageView = (ImageView) viewHodler.getView(R.id.image);
        // The "image" value must be an Integer resource id; any other type fails the cast, and a
        // missing key fails on unboxing.
        imageView.setBackgroundResource((Integer) item.get("image"));

        TextView tv = (TextView) viewHodler.getView(R.id.text);
        // A missing "text" key throws NullPointerException on toString.
        tv.setText(item.get("text").toString());
    }
}
