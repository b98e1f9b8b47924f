/*
 * Grid adapter that shows one image per map, loading the "img" value through Glide and falling
 * back to the nopicture drawable when the load fails.
 */
package cn.elvotro.qsmm.amodule.shop.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.common.CommonAdapter;
import cn.elvotro.qsmm.amodule.common.ViewHolder;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends CommonAdapter<Map<String,String>> {
    public ImageGridAdapter(Context context, List<Map<String, String>> data) {
        super(context, data, R.layout.item_image);
    }

    @Override
    public void convert(ViewHolder holder, Map<String, String> item) {
        ImageView image = holder.getView(R.id.image);

        Glide.with(mContext)
                .load(item.get("img"))
                .error(R.drawable.nopicture)
                .into(image);
    }
}
