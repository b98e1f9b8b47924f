/*
 * Binds each shopping-cart row map into an item_shop_cart row. Each row shows a Glide-loaded
 * thumbnail, the name, spec and colour, the formatted price and the quantity, and tapping the
 * product area opens the detail screen with that row map. Each row's checkbox stores its state
 * under the "checked" key of the row map. After every change the adapter re-sums price times
 * quantity over all checked rows and pushes the total to whichever host is present, a
 * ShopCartActivity context or a ShopCartFragment.
 */
package cn.elvotro.qsmm.amodule.shop.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.elvotro.qsmm.Constants;
import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.common.CommonAdapter;
import cn.elvotro.qsmm.amodule.common.ViewHolder;
import cn.elvotro.qsmm.amodule.main.fragment.ShopCartFragment;
import cn.elvotro.qsmm.amodule.shop.activity.GoodDetailActivity;
import cn.elvotro.qsmm.amodule.shop.activity.ShopCartActivity;
import cn.elvotro.qsmm.utils.ActyUtil;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartAdapter extends CommonAdapter<Map<String, Object>> {
    /**
     * Only set by the Fragment constructor; when it is a ShopCartFragment it receives every
     * recomputed total, otherwise it stays null and is skipped.
     */
    private Fragment fragment;
    private boolean checkAll = false;

    /**
     * When this is "order" the checkbox is hidden; the empty default keeps it visible.
     */
    private String type = "";

    public ShopCartAdapter(Context context, List<Map<String, Object>> datas) {
        super(context, datas, R.layout.item_shop_cart);
    }

    public ShopCartAdapter(Context context, List<Map<String, Object>> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    /**
     * Writes the flag into every row map but does not touch any view or total; checkboxes pick it
     * up only when rows are bound again, and the restore step in convert then fires the row
     * listener, which recomputes the total.
     */
    public void setCheckAll(boolean checkAll) {
        for (Map<String, Object> map : mDatas) {
            map.put("checked", checkAll);
        }
    }

    public ShopCartAdapter(Context context, List<Map<String, Object>> datas, Fragment fragment) {
        super(context, datas, R.layout.item_shop_cart);
        this.fragment = fragment;
    }

    public ShopCartAdapter(Context context, List<Map<String, Object>> datas, String type) {
        super(context, datas, R.layout.item_shop_cart);
        this.type = type;
    }

    @Override
    public void convert(ViewHolder holder, final Map<String, Object> item) {
        final CheckBox cb = holder.getView(R.id.checkbox);
        //订单跳转过来没有多选框
        if ("order".equals(type)) {
            cb.setVisibility(View.GONE);
        }

        View product = holder.getView(R.id.layout_product);
        product.setTag(item.get("productId").toString());
        product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row map must really be a HashMap, because it is cast here and passed on as
                // the "good" extra.
                ActyUtil.startActivity(mContext, GoodDetailActivity.class, "good", (HashMap<String, Object>) item);
            }
        });

        ImageView imageView = holder.getView(R.id.image);
        Glide.with(mContext).load(item.get("thumbnail").toString()).into(imageView);
        holder.setText(R.id.name, item.get("productName").toString());
        holder.setText(R.id.type, item.get("productSpec") + "," + item.get("productColor"));
        holder.setText(R.id.money, "￥" + Constants.getPrice(item.get("specPrice").toString()));
        holder.setText(R.id.num, "×" + item.get("nums").toString());
        //做两件事，将是否勾选的状态放进去，计算总价
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    item.put("checked", true);
                } else {
                    item.put("checked", false);
                }

                // Rows with no "checked" key count as unchecked. For example, checked rows with
                // specPrice "12.5" × nums "2" and "3" × "1" give 25.0 + 3.0 = 28.0; the values
                // must parse as float and int.
                float total = 0 ;
                for (Map<String, Object> map : mDatas) {
                    if(map.containsKey("checked")) {
                        if ((boolean) map.get("checked")) {
                            total +=Float.parseFloat(map.get("specPrice").toString()) * Integer.parseInt(map.get("nums").toString());
                        }
                    }
                }
                // Both checks run independently, so the total goes to the activity context and to
                // the fragment when both apply.
                if (mContext instanceof ShopCartActivity) {
                    ((ShopCartActivity) mContext).setTotal(total);
                }
                if (fragment != null) {
                    if (fragment instanceof ShopCartFragment) {
                        ((ShopCartFragment) fragment).setTotal(total);
                    }
                }

            }
        });

        //全选设置进来判断是否勾选
        if (item.containsKey("checked")) {
            if ((boolean) item.get("checked"))
                cb.setChecked(true);
            else
                cb.setChecked(false);

        } else {
            cb.setChecked(false);
        }

    }

}
