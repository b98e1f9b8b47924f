/*
 * Renders one selectable option chip per map, used for product specs or colours. The red drawable
 * and text colour mark the selected entry and gray marks the rest. The flag chosen at construction
 * decides whether the chip shows the productSpec or the productColor value.
 */
package cn.elvotro.qsmm.amodule.shop.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.common.CommonAdapter;
import cn.elvotro.qsmm.amodule.common.ViewHolder;

import java.util.List;
import java.util.Map;

public class VersionAdapter extends CommonAdapter<Map<String, String>> {
    /**
     * True shows productSpec, false shows productColor; it is set only by the Boolean constructor.
     */
    private Boolean mFlag;

    public VersionAdapter(Context context, List<Map<String, String>> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public VersionAdapter(Context context, List<Map<String, String>> datas, Boolean flag) {
        super(context, datas, R.layout.item_version);
        mFlag = flag;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void convert(ViewHolder holder, Map<String, String> map) {

        TextView textView = holder.getView(R.id.text);
        // Only the exact string "1" counts as selected; a missing or other value renders as
        // unselected.
        if ("1".equals(map.get("isSelect"))) {
            textView.setBackgroundResource(R.drawable.btn_modelornumber_s);
            textView.setTextColor(mContext.getResources().getColor(R.color.red_color));

        } else {
            textView.setBackgroundResource(R.drawable.btn_modelornumber_n);
            textView.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
        }

        if (mFlag) {
            textView.setText(map.get("productSpec"));
        } else {
            textView.setText(map.get("productColor"));
        }
    }
}
