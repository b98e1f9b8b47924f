/*
 * Binds product maps to item_shop_cart rows under two key schemes: type "order" reads camelCase
 * order-product keys and hides the checkbox, any other type reads snake_case cart keys. Selection
 * lives in each map as a boolean "checked". Every checkbox change recomputes the total of checked
 * rows and pushes it to ShopCartActivity. Tapping the image fetches the product by the ID kept in
 * the image's tag_third and opens its detail screen. tag_second remembers the last loaded image
 * URL so Glide reloads only when it changes.
 */
package cn.elvotro.qsmm.amodule.order.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.elvotro.qsmm.Constants;
import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.common.CommonAdapter;
import cn.elvotro.qsmm.amodule.common.ViewHolder;
import cn.elvotro.qsmm.amodule.shop.activity.GoodDetailActivity;
import cn.elvotro.qsmm.amodule.shop.activity.ShopCartActivity;
import cn.elvotro.qsmm.bean.JsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.ParamUtil;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * 购物车列表适配器
 */
public class OrderDetailAdapter extends CommonAdapter<Map<String, Object>> {
	private boolean checkAll = false;
	/**
	 * An empty type selects the cart key scheme.
	 */
	private String type="";
	public OrderDetailAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.item_shop_cart);
	}


	public OrderDetailAdapter(Context context,
							  List<Map<String, Object>> data, int layoutId) {
		super(context, data, layoutId);
	}


	public OrderDetailAdapter(Context context, List<Map<String, Object>> data,
							  String type) {
		super(context, data, R.layout.item_shop_cart);
		this.type=type;
	}


	/**
	 * Only the maps are updated; the checkboxes reflect the new state when rows are next bound
	 * through convert.
	 */
	public void setCheckAll(boolean checkAll) {
		for (Map<String, Object> map : mDatas) {
			map.put("checked", checkAll);
		}
	}


	@Override
	public void convert(final ViewHolder holder, final Map<String, Object> item) {
		CheckBox cb = holder.getView(R.id.checkbox);
		if ("order".equals(type)){
			cb.setVisibility(View.GONE);
		}

		// The old listener is removed before restoring state, otherwise setChecked on a recycled
		// row would fire it, write into the previous item's map and recompute the total.
		cb.setOnCheckedChangeListener(null);
		// A map without "checked" is treated as unchecked.
		if (item.containsKey("checked") && (boolean) item.get("checked")) {
			cb.setChecked(true);
		} else {
			cb.setChecked(false);
		}

		ImageView imageView=holder.getView(R.id.image);
		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Map<String,Object> map=new HashMap<String,Object>();
				// The product ID is read from the tag at click time, so it matches the item last
				// bound to this row.
				map.put("id", v.getTag(R.id.tag_third).toString());

				HttpUtil.get("http://app.example/servlet/Service", ParamUtil.getParam("1002", map), new Callback.CommonCallback<String>()
				{

					@Override
					public void onSuccess(String result)
					{
						JsonResult jsonResult=JsonUtil.json2bean(result);
						// Only errorCode 200 opens the detail screen; errors and other codes do
						// nothing.
						if(jsonResult.getErrorCode()==200)
						{
							ActyUtil.startActivity(mContext, GoodDetailActivity.class, "good",(HashMap) JsonUtil.json2map(jsonResult.getData()));
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback)
					{


					}

					@Override
					public void onCancelled(CancelledException cex)
					{


					}

					@Override
					public void onFinished()
					{


					}
				});
			}
		}
		);

		//订单商品状态
		if ("order".equals(type)){
			imageView.setTag(R.id.tag_third,item.get("productId").toString());
			// Loads only when a URL exists and differs from the one already loaded into this view,
			// so rebinding the same product skips Glide.
			if(item.get("thumbnail")!=null && (imageView.getTag(R.id.tag_second)==null || !imageView.getTag(R.id.tag_second).equals(item.get("thumbnail").toString()))){
				Glide.with(mContext).load(item.get("thumbnail").toString()).into(imageView);
				imageView.setTag(R.id.tag_second,item.get("thumbnail").toString());
			}
			holder.setText(R.id.name, item.get("productName").toString());
			holder.setText(R.id.type, item.get("productSpec")+","+item.get("productColor"));
			// Order prices go through Constants.getPrice, while cart prices below are shown as
			// stored.
			holder.setText(R.id.money, "￥" + Constants.getPrice(item.get("specPrice").toString()));
			holder.setText(R.id.num, "×" + item.get("amount").toString());
		}else {
			imageView.setTag(R.id.tag_third,item.get("product_id").toString());
			if(item.get("product_img")!=null && (imageView.getTag(R.id.tag_second)==null || !imageView.getTag(R.id.tag_second).equals(item.get("product_img").toString()))){
				Glide.with(mContext).load(item.get("product_img").toString()).into(imageView);
				imageView.setTag(R.id.tag_second,item.get("product_img").toString());
			}
			holder.setText(R.id.name, item.get("product_name").toString());
			holder.setText(R.id.type, item.get("product_size")+","+item.get("product_color"));
			holder.setText(R.id.money, "￥" + item.get("product_univalent").toString());
			holder.setText(R.id.num, "×" + item.get("numbers").toString());
		}



		// The total is unit price × quantity over checked rows, e.g. 12.5×2 and 3×1 give 28.0.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					item.put("checked", true);
				} else {
					item.put("checked", false);
				}
				float total = 0;
				for (Map<String, Object> map : mDatas) {
					if (map.containsKey("checked") && (boolean) map.get("checked")) {
						total += Float.parseFloat(map.get("product_univalent")
								.toString())
								* Integer.parseInt(map.get("numbers")
								.toString());
					}
				}
				// Only a ShopCartActivity host receives the total; in other hosts it is computed
				// and discarded.
				if (mContext instanceof ShopCartActivity) {
					((ShopCartActivity) mContext).setTotal(total);
				}
			}
		});
	}

}
