/*
 * Gives a rolling view pager one new full-size ImageView per position, with the image loaded by
 * Glide from the entry's "imgPath" value.
 */
package cn.elvotro.qsmm.amodule.shop.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.elvotro.qsmm.R;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;

import java.util.List;
import java.util.Map;

public class ImageAdapter extends StaticPagerAdapter {
    List<Map<String,String>> imageList;
    public ImageAdapter(List<Map<String,String>> imageList){
        this.imageList=imageList;
    }
    @Override
    public View getView(ViewGroup container, int position) {
        // A new ImageView is created on each call, so its tag starts out null, the load always
        // runs, and the tag then records imgPath.
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        if(view.getTag(R.id.tag_second)==null||view.getTag(R.id.tag_second).equals(imageList.get(position).toString())){
            String imgPath=imageList.get(position).get("imgPath");
            Glide.with(container.getContext())
                    .load(imgPath)
                    .into(view);
            view.setTag(R.id.tag_second, imgPath);
        }
        Log.i("[position]",""+position);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of throwing.
        return imageList != null ? imageList.size() : 0;
    }
}
