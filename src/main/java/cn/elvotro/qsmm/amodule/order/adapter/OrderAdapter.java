/*
 * Binds each order map to an item_order row and wires its action buttons. The row shows the summed
 * item count, the order total plus freight, and whichever status layout matches orderStatus. For
 * status "0" it starts a one-second Timer that refreshes the pay countdown on the UI thread. That
 * Timer is kept in the payment layout's tag so a recycled row can cancel it on its next bind.
 * Receive, delete and refund confirm through a dialog, post the order ID, and on the success code
 * broadcast "Order_Refresh" locally so a listener can reload; pay, comment and logistics open
 * other screens using data kept in button tags.
 */
package cn.elvotro.qsmm.amodule.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.elvotro.qsmm.Constants;
import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.common.CommonAdapter;
import cn.elvotro.qsmm.amodule.common.ViewHolder;
import cn.elvotro.qsmm.amodule.order.activity.ChargeTypeActivity;
import cn.elvotro.qsmm.amodule.order.activity.MyOderActivity;
import cn.elvotro.qsmm.amodule.order.activity.RefundActivity;
import cn.elvotro.qsmm.amodule.personcenter.activity.CommentActivity;
import cn.elvotro.qsmm.amodule.shop.activity.LogisticActivity;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.TimeUtil;
import cn.elvotro.qsmm.utils.ToastUtil;
import cn.elvotro.qsmm.views.ZCommDlg;
import cn.elvotro.qsmm.views.ZDlg;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;

/**
 * 订单适配器
 */
public class OrderAdapter extends CommonAdapter<Map<String,Object>>{

	/**
	 * Always prints two decimals with at least one integer digit, e.g. 108.5 becomes "108.50" and
	 * 0.5 becomes "0.50".
	 */
	DecimalFormat df = new DecimalFormat("######0.00");

	public OrderAdapter(Context context, List<Map<String, Object>> mDatas,
						int layoutId) {
		super(context, mDatas, layoutId);
	}


	/**
	 * Uses the item_order layout, whose view IDs convert looks up.
	 */
	public OrderAdapter(Context context, List<Map<String,Object>> list) {
		super(context, list, R.layout.item_order);
	}

	/**
	 * Rows are recycled, so every view and listener touched here is re-set on each bind; each
	 * status branch below sets all six status-related views so no visibility carries over from a
	 * previous order.
	 */
	@Override
	public void convert(final ViewHolder holder, final Map<String,Object> item) {

		final Button btnWuliu1 = holder.getView(R.id.wuliu1);
		final Button btnWuliu2 = holder.getView(R.id.wuliu2);
		final Button btnWuliu3 = holder.getView(R.id.wuliu3);
		final Button btnComment=holder.getView(R.id.comment);

		final Button btnRefund=holder.getView(R.id.refund);
		final Button btnRefund2=holder.getView(R.id.refund2);
		final Button btnDel=holder.getView(R.id.btn_delete);
		final Button btnReceive=holder.getView(R.id.receive);
		final Button btnPay=holder.getView(R.id.btn_pay);
		final View fukuanView=holder.getView(R.id.layout_fukuan);
		final TextView freight=holder.getView(R.id.freight);
		final View wancheng=holder.getView(R.id.layout_wancheng);
		final View viewsplite=holder.getView(R.id.view_split);

		final View daifahuo=holder.getView(R.id.layout_daifahuo);
		final View daishouhuo=holder.getView(R.id.layout_daishouhuo);
		final View daipingjia=holder.getView(R.id.layout_daipingjia);

		final ListView listView=holder.getView(R.id.listView);
		// The products value is a JSON string; each element's "amount" is summed, e.g. amounts "2"
		// and "3" give "共计5件商品".
		List<Map<String,Object>> list= JsonUtil.json2list(item.get("products").toString());
		int productCount=0;
		for(Map<String,Object> map:list){
			productCount += Integer.parseInt(map.get("amount").toString());
		}
		TextView textView=holder.getView(R.id.num);
		textView.setText("共计"+productCount+"件商品");
		// The "order" type makes the nested adapter hide checkboxes and read the camelCase keys of
		// order products.
		listView.setAdapter(new OrderDetailAdapter(mContext,list,"order"));

		// The displayed money is the order total plus freight, e.g. "98.5" + "10" = 108.5, shown
		// as "108.50".
		Double mony=Double.valueOf(item.get("orderTotal").toString())+Double.valueOf(item.get("freight").toString());
		holder.setText(R.id.money,df.format(mony));

		// Only sendType "0" shows the included postage; any other value shows the pickup label.
		if("0".equals(item.get("sendType").toString())){
			freight.setText("（包含邮费￥"+Constants.getPrice(item.get("freight").toString())+"）");
		}else {
			freight.setText("（上门自提）");
		}

		//停止这一行视图上次绑定时启动的倒计时
		if(fukuanView.getTag()!=null){
			((Timer)fukuanView.getTag()).cancel();
		}
		// A fresh Timer is created on each bind of a status "0" order and stored in the tag so the
		// cancel above can stop it when this row is rebound.
		if("0".equals(item.get("orderStatus").toString())){
			final Timer timer = new Timer();
			fukuanView.setTag(timer);
			fukuanView.setVisibility(View.VISIBLE);
			daifahuo.setVisibility(View.GONE);
			daishouhuo.setVisibility(View.GONE);
			daipingjia.setVisibility(View.GONE);
			wancheng.setVisibility(View.GONE);
			final String time=item.get("createTime").toString();

			viewsplite.setVisibility(View.VISIBLE);
			// Set once immediately so the button has text before the first timer tick.
			btnPay.setText("付款"+ TimeUtil.timeDiff(time));
			holder.setText(R.id.status,"待付款");
			TimerTask task = new TimerTask(){
				public void run() {
					((MyOderActivity)mContext).runOnUiThread(new Runnable() {      // UI thread
						@Override
						public void run() {
							btnPay.setText("付款"+ TimeUtil.timeDiff(time));
							// When the countdown reaches "00:00" the payment layout hides, the
							// label switches to the closed text, and the timer stops so no further
							// ticks run.
							if("00:00".equals(TimeUtil.timeDiff(time))){
								fukuanView.setVisibility(View.GONE);
								holder.setText(R.id.status,"已关闭");
								timer.cancel();
							}
						}
					});
				}
			};

			// No initial delay, then one tick per 1000 ms until cancelled.
			timer.schedule(task, 0, 1000);
		}

		if("1".equals(item.get("orderStatus").toString())){
			daifahuo.setVisibility(View.VISIBLE);
			daishouhuo.setVisibility(View.GONE);
			daipingjia.setVisibility(View.GONE);
			viewsplite.setVisibility(View.VISIBLE);
			fukuanView.setVisibility(View.GONE);
			wancheng.setVisibility(View.GONE);
			holder.setText(R.id.status,"待发货");
		}
		if("2".equals(item.get("orderStatus").toString())){
			daishouhuo.setVisibility(View.VISIBLE);
			daifahuo.setVisibility(View.GONE);
			daipingjia.setVisibility(View.GONE);
			viewsplite.setVisibility(View.VISIBLE);
			fukuanView.setVisibility(View.GONE);
			wancheng.setVisibility(View.GONE);
			holder.setText(R.id.status,"待收货");
		}
		if("3".equals(item.get("orderStatus").toString())){
			daipingjia.setVisibility(View.VISIBLE);
			viewsplite.setVisibility(View.VISIBLE);
			daifahuo.setVisibility(View.GONE);
			daishouhuo.setVisibility(View.GONE);
			fukuanView.setVisibility(View.GONE);
			wancheng.setVisibility(View.GONE);
			holder.setText(R.id.status,"待评价");
		}
		// Only the completed status hides the split line while showing a layout of its own.
		if("4".equals(item.get("orderStatus").toString())){
			holder.setText(R.id.status,"已完成");
			daifahuo.setVisibility(View.GONE);
			daishouhuo.setVisibility(View.GONE);
			daipingjia.setVisibility(View.GONE);
			wancheng.setVisibility(View.VISIBLE);
			viewsplite.setVisibility(View.GONE);
			fukuanView.setVisibility(View.GONE);
		}

		// Statuses "5", "6" and "7" hide every action layout and the split line, leaving only the
		// status label.
		if("5".equals(item.get("orderStatus").toString())){
			holder.setText(R.id.status,"已关闭");
			daifahuo.setVisibility(View.GONE);
			daishouhuo.setVisibility(View.GONE);
			daipingjia.setVisibility(View.GONE);
			viewsplite.setVisibility(View.GONE);
			fukuanView.setVisibility(View.GONE);
			wancheng.setVisibility(View.GONE);
		}

		if("6".equals(item.get("orderStatus").toString())){
			holder.setText(R.id.status,"退款中");
			daifahuo.setVisibility(View.GONE);
			daishouhuo.setVisibility(View.GONE);
			daipingjia.setVisibility(View.GONE);
			viewsplite.setVisibility(View.GONE);
			fukuanView.setVisibility(View.GONE);
			wancheng.setVisibility(View.GONE);
		}

		if("7".equals(item.get("orderStatus").toString())){
			holder.setText(R.id.status,"退款完成");
			daifahuo.setVisibility(View.GONE);
			daishouhuo.setVisibility(View.GONE);
			daipingjia.setVisibility(View.GONE);
			viewsplite.setVisibility(View.GONE);
			fukuanView.setVisibility(View.GONE);
			wancheng.setVisibility(View.GONE);
		}

		//确认收货
		btnReceive.setTag(item.get("orderId").toString());
		// The order ID is read from the button tag at click time, so it reflects the item most
		// recently bound to this recycled row.
		btnReceive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ZCommDlg zd = new ZCommDlg(mContext);
				zd.setTitle("收货提示");
				zd.setMessage("是否确认收货,确认收货后将无法退款");
				zd.show();
				final String orderId=v.getTag().toString();
				zd.addCancelListener(new ZDlg.ZDialogCancelInterface() {
					@Override
					public boolean cancel() {
						zd.dismiss();
						return false;
					}
				});
				zd.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {


					@Override
					public boolean submit() {
						zd.dismiss();
						final Map<String, String> params = new HashMap<>();
						params.put("orderId", orderId);
						// A success code triggers a list refresh broadcast; any other code shows
						// the server's message; transport errors go to ExceptionUtil.
						HttpUtil.post("http://shop.example/app/order/confirmGoods", params, new Callback.CommonCallback<String>() {
							@Override
							public void onSuccess(String result) {

								NewJsonResult jsonResult = JsonUtil.jsontobean(result);
								// "C10000" is the only code treated as success by every request in
								// this adapter.
								if("C10000".equals(jsonResult.getCode())){
									Intent intent = new Intent();
									intent.setAction("Order_Refresh");
									// LocalBroadcastManager delivers only within this app's
									// process, to receivers registered for "Order_Refresh".
									LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

								}else{
									ToastUtil.toastShort(jsonResult.getMessage());
								}
							}

							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								ExceptionUtil.handleException(ex,"");
							}

							@Override
							public void onCancelled(CancelledException cex) {

							}

							@Override
							public void onFinished() {

							}
						});
						return false;
					}
				});

			}
		});



		//删除订单
		btnDel.setTag(item.get("orderId").toString());
		// Same confirm-then-post flow as receiving, against the delete endpoint.
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ZCommDlg zd = new ZCommDlg(mContext);
				zd.setTitle("删除提示");
				zd.setMessage("是否确认删除");
				zd.show();
				final String orderId=v.getTag().toString();
				zd.addCancelListener(new ZDlg.ZDialogCancelInterface() {
					@Override
					public boolean cancel() {
						zd.dismiss();
						return false;
					}
				});
				zd.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {


					@Override
					public boolean submit() {
						zd.dismiss();
						final Map<String, String> params = new HashMap<>();
						params.put("orderId", orderId);
						HttpUtil.post("http://shop.example/app/order/delOrder", params, new Callback.CommonCallback<String>() {
							@Override
							public void onSuccess(String result) {

								NewJsonResult jsonResult = JsonUtil.jsontobean(result);
								if("C10000".equals(jsonResult.getCode())){
									Intent intent = new Intent();
									intent.setAction("Order_Refresh");
									LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
								}else{
									ToastUtil.toastShort(jsonResult.getMessage());
								}
							}

							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								ExceptionUtil.handleException(ex,"");
							}

							@Override
							public void onCancelled(CancelledException cex) {

							}

							@Override
							public void onFinished() {

							}
						});
						return false;
					}
				});




			}

		});



		// The tag holds the whole order map, and only its orderId is passed to ChargeTypeActivity.
		btnPay.setTag(item);
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String,Object> map=(Map<String, Object>) v.getTag();
				Intent intent=new Intent();
				intent.putExtra("orderId", map.get("orderId").toString());
				ActyUtil.startActivity(mContext,ChargeTypeActivity.class,intent);
			}
		});



		// Both refund buttons carry the raw orderId and share one listener.
		btnRefund.setTag(item.get("orderId"));
		btnRefund2.setTag(item.get("orderId"));
		//退款
		View.OnClickListener clickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ZCommDlg zd = new ZCommDlg(mContext);
				zd.setTitle("退款提示");
				zd.setMessage("是否申请退款");


				zd.addCancelListener(new ZDlg.ZDialogCancelInterface() {
					@Override
					public boolean cancel() {
						zd.dismiss();
						return false;
					}
				});
				zd.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {

					@Override
					public boolean submit() {
						zd.dismiss();

						// v is the clicked refund button, so either button posts the same order
						// ID.
						String orderId=v.getTag().toString();
						Map<String,String>params=new HashMap<>();
						params.put("orderId",orderId);
						HttpUtil.post("http://shop.example/app/order/refundApply", params, new Callback.CommonCallback<String>() {
							@Override
							public void onSuccess(String result) {
								NewJsonResult jsonresult = JsonUtil.jsontobean(result);
								if ("C10000".equals(jsonresult.getCode())) {
									// On success the refund screen opens before the refresh
									// broadcast is sent.
									ActyUtil.startActivity(mContext, RefundActivity.class);
									Intent intent = new Intent();
									intent.setAction("Order_Refresh");
									LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
								} else {
									ToastUtil.toastShort(jsonresult.getMessage());
								}
							}

							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								ExceptionUtil.handleException(ex,"");
							}

							@Override
							public void onCancelled(CancelledException cex) {

							}

							@Override
							public void onFinished() {

							}
						});
						return false;
					}
				});
				zd.show();
			}


		};

		btnRefund.setOnClickListener(clickListener);
		btnRefund2.setOnClickListener(clickListener);

		//评价

		btnComment.setTag(item);
		// The products JSON is parsed again at click time and passed in a Bundle under "data" with
		// key "list"; the Serializable cast requires the list from JsonUtil.json2list to implement
		// Serializable.
		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String,Object> params=(Map<String, Object>) v.getTag();
				Intent intent=new Intent();
				List<Map<String,Object>> detailList= JsonUtil.json2list(params.get("products").toString());
				intent.putExtra("order_id",params.get("orderId").toString());
				Bundle data=new Bundle();
				data.putSerializable("list", (Serializable) detailList);
				intent.putExtra("data",data);
				ActyUtil.startActivity(mContext, CommentActivity.class,intent);
			}
		});

		//物流
		View.OnClickListener wuliuListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// orderId is sent as danhao and sendType as leixing; if either is missing or empty
				// a toast is shown and no screen opens.
				Map<String,Object> map=(Map<String, Object>) v.getTag();
				String danhao="";
				if(map.containsKey("orderId")){
					danhao=map.get("orderId").toString();
				}
				String leixing="";
				if(map.containsKey("sendType")){
					leixing=map.get("sendType").toString();
				}
				if(TextUtils.isEmpty(danhao) || TextUtils.isEmpty(leixing)){
					ToastUtil.toastShort("物流单号或者类型为空");
					return;
				}
				Bundle wuliu=new Bundle();
				wuliu.putString("danhao", danhao);
				wuliu.putString("leixing", leixing);
				ActyUtil.startActivity(mContext, LogisticActivity.class,"wuliu",wuliu);
			}
		};


		// All three logistics buttons share the same order map and listener, so whichever one is
		// visible behaves identically.
		btnWuliu1.setTag(item);
		btnWuliu2.setTag(item);
		btnWuliu3.setTag(item);
		btnWuliu1.setOnClickListener(wuliuListener);
		btnWuliu2.setOnClickListener(wuliuListener);
		btnWuliu3.setOnClickListener(wuliuListener);



	}

}
