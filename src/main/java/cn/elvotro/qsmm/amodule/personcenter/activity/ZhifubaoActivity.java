/*
 * Lists the user's saved payout accounts in a swipe-to-delete list, lets the user delete one or
 * pick one to return to the caller, and reloads whenever a local "Zhifubao_Refresh" broadcast
 * arrives. initView builds the list, its adapter and both listeners before initData triggers load,
 * which clears the shared list and refills it from the selAlipays response. The same list object
 * backs the adapter, so each change to it is followed by notifyDataSetChanged. Deleting removes a
 * row only after the server answers with code "C10000". Picking a row sends the new default and
 * returns its account and id as the activity result.
 */
package cn.elvotro.qsmm.amodule.personcenter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.personcenter.adapter.ZhifubaoAdapter;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.bean.User;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.DisplayUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhifubaoActivity extends BaseToolBarActy {
	ZhifubaoAdapter zhifubaoAdapter;
	SwipeMenuListView listView;
	/**
	 * Set while a list request is in flight so that load ignores overlapping calls, for example a
	 * refresh broadcast arriving during the first load; cleared in both onSuccess and onError.
	 */
	boolean loading = false;
	/**
	 * Rows parsed from the server; each map is expected to carry "id", "alipayAccount" and
	 * "isDefault". The adapter holds this same instance, so it must be changed in place, never
	 * replaced.
	 */
	List<Map<String,Object>> list;
	/**
	 * Reacts to the local refresh broadcast by rereading the stored "Key" string and user object
	 * into the key and user fields, then reloading the list.
	 */
	BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			key = SPUtil.getInstance().getString("Key", "");
			user = (User) SPUtil.getInstance().readObject("user");
			load();
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_zhifubao);
		//注册广播接收器，定义主动接受的消息
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Zhifubao_Refresh");
		// Registered through LocalBroadcastManager, so only broadcasts sent within this app reach
		// it; onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(br, intentFilter);
		setToolBarBackBroundColor(Color.parseColor("#F29149"));
		setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
		setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
		setToolBarRightBtnBackground(R.drawable.btn_actionbar_back_tc);
		setToolbarRightBtnCompoundDrawableLeft(R.drawable.nav_add);
		setToolbarTitle("选择支付宝");
		// initView must run first, because it creates the list and adapter that load clears and
		// notifies.
		initView();
		initData();
	}

	private void initView() {
		listView = (SwipeMenuListView) findViewById(R.id.swipeMenuListView);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9, 0x3F, 0x25)));
				// 90 dp is converted to pixels for the current screen density, so the delete
				// button keeps the same physical width on every screen.
				deleteItem.setWidth(DisplayUtil.dip2px(ZhifubaoActivity.this, 90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				deleteZfb(list.get(position).get("id").toString(), position);
				// Returning false lets the swipe menu close after the tap.
				return false;
			}
		});
		list = new ArrayList<>();
		zhifubaoAdapter = new ZhifubaoAdapter(this, list);
		listView.setAdapter(zhifubaoAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the tapped row as default ("0") and every other row as not default ("1");
				// with three rows and a tap on position 1 the values become "1", "0", "1".
				for (int i = 0; i < list.size(); i++) {
					if (position == i) {
						list.get(i).put("isDefault", "0");
					} else {
						list.get(i).put("isDefault", "1");

					}
				}
				Map<String, String> params = new HashMap<>();
				params.put("id", list.get(position).get("id").toString());
				// The response is not examined; the result is returned and the screen finished
				// without waiting for it.
				HttpUtil.post("http://api.example/app/appuser/updateDefaultAlipay", params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {

					}

					@Override
					public void onCancelled(CancelledException cex) {

					}

					@Override
					public void onFinished() {

					}
				});
				zhifubaoAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				// The caller reads the chosen account from "applay_number" and its id from
				// "applay_id".
				intent.putExtra("applay_number", list.get(position).get("alipayAccount").toString());
				intent.putExtra("applay_id", list.get(position).get("id").toString());
				ZhifubaoActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	/**
	 * Asks the server to delete the account with this id; the row at position is removed only when
	 * the reply code is "C10000", otherwise the server's message is shown as a toast.
	 */
	public void deleteZfb(String id, final int position) {
		Map<String, String> map = new HashMap<>();
		map.put("id", id);
		HttpUtil.post("http://api.example/app/appuser/deleteAlipay", map, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				NewJsonResult jsonResult = JsonUtil.jsontobean(result);
				if ("C10000".equals(jsonResult.getCode())) {
					list.remove(position);
					zhifubaoAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.toastShort(jsonResult.getMessage());
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ExceptionUtil.handleException(ex, "");
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	private void initData() {
		load();
	}

	private void load() {
		if (loading)
			return;
		loading = true;
		// Emptying the list before the request means the screen shows no rows until the response
		// arrives, and a reload never appends copies of earlier rows.
		list.clear();
		zhifubaoAdapter.notifyDataSetChanged();
		Map<String, String> map = new HashMap<>();
		// Falls back to the literal string "userName" when no user name is stored; only the first
		// page is requested, starting at index 0 with 20 rows.
		map.put("userName", SPUtil.getInstance().getString("userName", "userName"));
		map.put("startIndex", "0");
		map.put("pageSize", 20 + "");
		HttpUtil.post("http://api.example/app/appuser/selAlipays", map, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				NewJsonResult jsonResult = JsonUtil.jsontobean(result);
				if ("C10000".equals(jsonResult.getCode())) {
					if (jsonResult.getData() != null) {
						// When the reply has no data the list stays empty, but the adapter is
						// still notified.
						list.addAll(JsonUtil.json2list(jsonResult.getData().toString()));
					}
					zhifubaoAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.toastShort(jsonResult.getMessage());
				}

				loading = false;
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				loading = false;
				ExceptionUtil.handleException(throwable, "");
			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	//toolbar返回键被点击，子类重写方法
	@Override
	protected void onToolBarLeftBtnClick() {
		onBackPressed();
	}

	//toolbar右侧添加按钮被点击，打开添加支付宝页面
	@Override
	protected void onToolBarRightBtnClick() {
		ActyUtil.startActivity(this, AddZhifubaoActivity.class);
	}

	@Override
	protected void onDestroy() {
		//解注册
		LocalBroadcastManager.getInstance(this).unregisterReceiver(br);
		super.onDestroy();
	}

	//友盟统计
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause so the analytics agent can time
		// how long this screen is visible.
		MobclickAgent.onResume(this);
	}

	//友盟统计
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
