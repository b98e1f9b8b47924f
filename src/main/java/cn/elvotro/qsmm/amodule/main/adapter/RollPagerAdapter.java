/*
 * Supplies one full-size, center-cropped ImageView per banner page, loading each page's imgPath
 * with Glide. The page count follows the list, and a null list yields no pages.
 */
package cn.elvotro.qsmm.amodule.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.elvotro.qsmm.R;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;

import java.util.List;
import java.util.Map;

public class RollPagerAdapter extends StaticPagerAdapter {

    List<Map<String, Object>> imageList = null;
    Context mContext = null;

    public RollPagerAdapter(List<Map<String, Object>> imageList) {
        this.imageList = imageList;
    }

    public RollPagerAdapter(Context mContext, List<Map<String, Object>> imageList) {
        this.imageList = imageList;
        this.mContext = mContext;
    }
    @Override
    public View getView(final ViewGroup container, int position) {
        // The one-argument constructor leaves mContext null, so the container's context is taken
        // on the first getView and kept.
        if (mContext == null) {
            mContext = container.getContext();
        }
        ImageView view = new ImageView(mContext);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Each map must hold a non-null imgPath, or toString throws.
        String path = imageList.get(position).get("imgPath").toString();
        // An empty path skips loading, leaving a blank cropped view.
        if (!TextUtils.isEmpty(path)) {
            Glide.with(mContext).load(path).error(R.drawable.nopicture).into(view);
        }
        return view;
    }


    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing rather than failing.
        return imageList == null ? 0 : imageList.size();
    }
}
