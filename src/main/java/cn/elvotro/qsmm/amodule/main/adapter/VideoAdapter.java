/*
 * Lists course entries from maps, choosing one of two layouts per row. Rows whose classType is "1"
 * use item_video_text, with a wide banner sized to the screen. Rows with classType "0" or no
 * classType use item_text_video, with a side image. getItemViewType makes the choice, and getView
 * runs it again to pick which branch fills a freshly inflated row. Both branches read isHot,
 * title, createDate and playVolume.
 */
package cn.elvotro.qsmm.amodule.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.utils.DisplayUtil;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

public class VideoAdapter<T extends Map<String, Object>> extends BaseAdapter {
    private List<Map<String, Object>> mDataList;
    private Context mContext;
    LayoutInflater layoutInflater;

    public VideoAdapter(Context context, List<Map<String, Object>> list) {
        this.mContext = context;
        this.mDataList = list;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Ordinals serve as view-type numbers: VIDEO is 0 and HTML is 1.
     */
    public enum TYPE {
        VIDEO, HTML
    }

    @Override
    public int getItemViewType(int position) {
        // A missing classType means HTML. Any value other than "1" or "0" falls through to
        // BaseAdapter, which returns 0, equal to VIDEO's ordinal.
        if (mDataList.size() > 0) {
            boolean hasClassType = mDataList.get(position).containsKey("classType");//0|html 1|视频
            if (!hasClassType) {
                return TYPE.HTML.ordinal();
            } else if ("1".equals(mDataList.get(position).get("classType").toString())) {
                return TYPE.VIDEO.ordinal();
            } else if ("0".equals(mDataList.get(position).get("classType").toString())) {
                return TYPE.HTML.ordinal();
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the passed-in view is replaced, not reused.
        if (getItemViewType(position) == TYPE.VIDEO.ordinal()) {
            view = layoutInflater.inflate(R.layout.item_video_text, null);
            ImageView isHot = (ImageView) view.findViewById(R.id.hot);
            // isHot must be present; "1" shows the hot badge and anything else hides it.
            String hot = getItem(position).get("isHot").toString();//是否热门(1是)
            if ("1".equals(hot)) {
                isHot.setVisibility(View.VISIBLE);
            } else {
                isHot.setVisibility(View.GONE);
            }

            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(getItem(position).get("title").toString());

            TextView time = (TextView) view.findViewById(R.id.time);
            time.setText(getItem(position).get("createDate").toString());

            TextView amount = (TextView) view.findViewById(R.id.amount);
            amount.setText(getItem(position).get("playVolume").toString());

            ImageView videoImg = (ImageView) view.findViewById(R.id.video);
            ViewGroup.LayoutParams params = videoImg.getLayoutParams();
            // The banner fills the screen width minus 10 dp.
            params.width = DisplayUtil.getScreenWidth(mContext) - DisplayUtil.dip2px(mContext, 10);
            // The height keeps a 672:380 ratio. With a 1080 px screen and a 30 px margin, 1050 *
            // 380 / 672 = 593 px after integer division.
            params.height = (DisplayUtil.getScreenWidth(mContext) - DisplayUtil.dip2px(mContext, 10)) * 380 / 672;
            videoImg.setLayoutParams(params);

            // In video rows the thumbnail is optional; without it, the layout's own image stays.
            if (getItem(position).containsKey("thumbnail")) {
                String url = getItem(position).get("thumbnail").toString();
                Glide.with(mContext).load(url).error(R.drawable.qskt).into(videoImg);
            }
        }
        // This is a separate if, but both checks compare the same computed type, so at most one
        // branch fills the row.
        if (getItemViewType(position) == TYPE.HTML.ordinal()) {
            view = layoutInflater.inflate(R.layout.item_text_video, null);

            ImageView isHot = (ImageView) view.findViewById(R.id.hot);
            if ("1".equals(getItem(position).get("isHot").toString())) {
                isHot.setVisibility(View.VISIBLE);
            } else {
                isHot.setVisibility(View.GONE);
            }

            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(getItem(position).get("title").toString());

            TextView time = (TextView) view.findViewById(R.id.time);
            time.setText(getItem(position).get("createDate").toString());

            TextView amount = (TextView) view.findViewById(R.id.amount);
            amount.setText(getItem(position).get("playVolume").toString());

            ImageView htmlImage = (ImageView) view.findViewById(R.id.html_image);
            // Unlike the video branch, HTML rows require a thumbnail key; a missing one throws on
            // toString.
            Glide.with(mContext).load(getItem(position).get("thumbnail").toString()).error(R.drawable.qskt).into(htmlImage);

        }
        return view;
    }
}
