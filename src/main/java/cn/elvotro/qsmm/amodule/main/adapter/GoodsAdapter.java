/*
 * Binds one product map per row into the goods item layout. It sizes the image for a two-column
 * grid and loads the thumbnail with Glide. It then shows either a struck-through original price
 * plus a current price, or one formatted price, depending on buying_code. The type string from the
 * constructors decides whether the image size is forced; only "list" keeps the layout's own size.
 * The constructors differ only in the layout id and type they pass on, defaulting to item_goods
 * and an empty type.
 */
package cn.elvotro.qsmm.amodule.main.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvotro.qsmm.Constants;
import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.common.CommonAdapter;
import cn.elvotro.qsmm.amodule.common.ViewHolder;
import cn.elvotro.qsmm.app.App;
import cn.elvotro.qsmm.utils.DisplayUtil;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

public class GoodsAdapter extends CommonAdapter<Map<String, Object>> {
    /**
     * Compared against "list" in convert; the empty default means the image size is always forced.
     */
    String type = "";

    public GoodsAdapter(Context context, List<Map<String, Object>> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
    }

    public GoodsAdapter(Context context, List<Map<String, Object>> mDatas) {
        super(context, mDatas, R.layout.item_goods);
    }

    public GoodsAdapter(Context context, List<Map<String, Object>> mDatas, String type) {
        super(context, mDatas, R.layout.item_goods);
        this.type = type;
    }

    public GoodsAdapter(Context context, List<Map<String, Object>> mDatas, int layoutId, String type) {
        super(context, mDatas, layoutId);
        this.type = type;
    }

    @Override
    public void convert(ViewHolder viewHodler, Map<String, Object> item) {
        ImageView imageView = (ImageView) viewHodler.getView(R.id.image);
        int screenWidth = DisplayUtil.getScreenWidth(mContext);
        int spaceSize = DisplayUtil.dip2px(mContext, 15);
        // Half the screen width after a 15 dp gap. With a 1080 px screen and a 45 px gap, (1080 -
        // 45) / 2 = 517 px; integer division drops the remainder.
        int defaultWidth = (screenWidth - spaceSize) / 2;
        // Keeps a 17:16 height ratio: 517 * 17 / 16 = 549 px. Multiplying before dividing keeps
        // the precision.
        int defaultHeight = defaultWidth * 17 / 16;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(defaultWidth, defaultHeight);
        if (!"list".equals(type)) {// 非列表模式下固定图片尺寸

            imageView.setLayoutParams(lp);
        }

        // With no thumbnail key, the image view is left as it is. Glide decodes at half the cell
        // size and shows nopicture if loading fails.
        if (item.get("thumbnail") != null) {
            Glide.with(App.APP_CONTEXT)
                    .load(item.get("thumbnail").toString())
                    .error(R.drawable.nopicture)
                    .thumbnail(0.5f)
                    .override(defaultWidth / 2, defaultHeight / 2)
                    .into(imageView);

        }
        TextView name = (TextView) viewHodler.getView(R.id.name);
        // productName must be present; a missing key throws NullPointerException on toString.
        name.setText(item.get("productName").toString());
        TextView price1 = (TextView) viewHodler.getView(R.id.price1);
        TextView price2 = (TextView) viewHodler.getView(R.id.price2);

        // A missing buying_code becomes an empty string, so it takes the single-price branch.
        String buying_code = item.get("buying_code")==null?"":item.get("buying_code").toString();
        if("20007".equals(buying_code)) {
            if(item.get("product_univalent") != null && !TextUtils.isEmpty(item.get("product_univalent").toString())){
                price1.setText("￥" + item.get("product_univalent").toString());
            }
            // The strike-through flag is OR-ed into the existing paint flags, so any other flags
            // stay set.
            price1.getPaint().setFlags(price1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if(item.get("present_price") != null && !TextUtils.isEmpty(item.get("present_price").toString())) {
                price2.setText("￥" + item.get("present_price").toString());

            }
        } else {
            price1.setText("");
            if(item.get("price") != null && !TextUtils.isEmpty(item.get("price").toString())) {
                price2.setText("￥" + Constants.getPrice(item.get("price").toString()));
            }
        }
        TextView num = (TextView) viewHodler.getView(R.id.num);
        // A missing sales value is shown as 0.
        num.setText("已售"+ (item.get("sales")==null ? "0" : item.get("sales").toString()) +"件");
    }
}
