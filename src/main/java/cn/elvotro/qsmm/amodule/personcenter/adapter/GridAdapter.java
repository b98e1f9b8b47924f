/*
 * Grid of review photos in which the first cell is a fixed add-photo button and cell n shows
 * photoPaths entry n-1, so the count is always one more than the number of paths; for example, two
 * paths give three cells.
 */
package cn.elvotro.qsmm.amodule.personcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.elvotro.qsmm.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * 评价图片：第 0 格为添加图片，之后依次为已选图片
 */
public class GridAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> photoPaths;

    public GridAdapter(Context context, ArrayList<String> photoPaths) {
        this.mContext = context;
        this.photoPaths = photoPaths;
    }

    @Override
    public int getCount() {
        return photoPaths.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : photoPaths.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_photo, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        if (position == 0) {
            // A recycled cell may still have a photo load pending; clearing it first stops Glide
            // from painting a photo over the add icon.
            Glide.clear(imageView);
            imageView.setImageResource(R.drawable.icon_add_photo);
        } else {
            // Paths are loaded as local files.
            Glide.with(mContext).load(new File(photoPaths.get(position - 1))).into(imageView);
        }
        return convertView;
    }
}
