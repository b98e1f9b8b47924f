/*
 * Binds a product review row: avatar, rating icon, reviewer name or anonymous label, time, text,
 * and an inner grid of review photos that uses ImageGridAdapter.
 */
package cn.elvotro.qsmm.amodule.shop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.common.CommonAdapter;
import cn.elvotro.qsmm.amodule.common.ViewHolder;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

public class ReputationAdapter extends CommonAdapter<Map<String,Object>> {
    public ReputationAdapter(Context context, List<Map<String, Object>> data, int layoutId) {
        super(context, data, layoutId);
    }

    public ReputationAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data, R.layout.item_reputation);
    }

    @Override
    public void convert(ViewHolder holder, Map<String, Object> item) {
        ImageView image = holder.getView(R.id.image);
        View linearView = holder.getView(R.id.imgs);
        ImageView levelImage = holder.getView(R.id.image_level);

        // The avatar is only reloaded when the tag differs from headPath, so a recycled row that
        // already shows the same avatar skips Glide; the tag is updated after each load.
        if(image.getTag(R.id.tag_second)==null||!image.getTag(R.id.tag_second).equals(item.get("headPath").toString())) {
            Glide.with(mContext)
                    .load(item.get("headPath").toString())
                    .error(R.drawable.nopicture)
                    .into(image);

            image.setTag(R.id.tag_second, item.get("headPath").toString());
        }

        //评价等级
        if("0".equals(item.get("commenLevel").toString())){
            // commenLevel values "0", "1" and "2" select the good, middle and low rating icons.
            levelImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_good_s));
        }
        if("1".equals(item.get("commenLevel").toString())){
            levelImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_mid_s));
        }

        if("2".equals(item.get("commenLevel").toString())){
            levelImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_low_s));
        }

        //名字
        if (item.containsKey("isHide")) {
            // An isHide of "0" shows 匿名 (anonymous); any other value, or no isHide entry, shows
            // userName, or an empty string if that is also missing.
            if ("0".equals(item.get("isHide").toString())) {
                holder.setText(R.id.name, "匿名");
            } else {
                holder.setText(R.id.name, item.containsKey("userName") ? item.get("userName").toString() : "");
            }
        } else {
            holder.setText(R.id.name, item.containsKey("userName") ? item.get("userName").toString() : "");
        }
        //时间
        holder.setText(R.id.time,item.get("evaluationTime").toString());
        //评价内容
        if(!TextUtils.isEmpty(item.get("evaluate").toString())) {
            // Empty review text is replaced with a placeholder meaning "this user left no review".
            holder.setText(R.id.evaluate, item.get("evaluate").toString());
        }else {
            holder.setText(R.id.evaluate,"该用户没有留下任何评价");
        }
        //图片
        List<Map<String,String>> imgList = (List<Map<String, String>>) item.get("images");
        // An empty images list hides the photo area. Otherwise the area is shown and a new
        // ImageGridAdapter is attached on each bind.
        if(imgList.size()==0){
            linearView.setVisibility(View.GONE);
        }else{
            GridView eGrid = (GridView) holder.getView(R.id.eGrid);

            linearView.setVisibility(View.VISIBLE);
            eGrid.setAdapter(new ImageGridAdapter(mContext,imgList));
        }
    }
}
