/*
 * Screen for adding a new shipping address or editing an existing one; the "title" extra picks the
 * mode, and it defaults to edit mode. In edit mode, the serializable "map" extra fills the form,
 * and its "id" is used to delete or update the address. The region is chosen through the area
 * button, and the result arrives by a local "AreaSet" broadcast that is kept in areamap. Saving
 * checks the fields and then posts to the add or the update endpoint. On success it broadcasts
 * "Address_Refresh" and "Confirm_Order_Refresh" so other screens reload, then finishes.
 */
package cn.elvotro.qsmm.amodule.shop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.address.activity.ProvinceActivity;
import cn.elvotro.qsmm.app.BaseToolBarActy;
import cn.elvotro.qsmm.bean.JsonResult;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.LogUtil;
import cn.elvotro.qsmm.utils.ParamUtil;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;
import cn.elvotro.qsmm.views.ZCommDlg;
import cn.elvotro.qsmm.views.ZDlg;

import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

public class AddressEditorActivity extends BaseToolBarActy implements View.OnClickListener {


    /**
     * Opens the region selection screen through onClick.
     */
    View btnArea;
    EditText adresser;
    EditText phone;
    TextView city;
    EditText address;
    CheckBox defaultCheckBox;
    /**
     * Mode switch: "编辑地址" turns on the delete section, and "新增地址" turns on the default checkbox
     * and the add request. Any other value still saves through the update branch.
     */
    String title = "";
    /**
     * Address passed in by the caller with keys "id", "consignee", "phone", "places" and
     * "addressDetail"; it is null when no "map" extra is given.
     */
    HashMap<String, Object> map;
    /**
     * Last region received from the "AreaSet" broadcast, holding "province", "city" and "area"
     * sub-maps that each have "name" and "code". It stays null until a broadcast arrives.
     */
    HashMap<String, Object> areamap;
    View viewAdd;
    View viewEditor;
    /**
     * Exists only in edit mode; it is looked up and wired inside initView's edit branch.
     */
    Button btnDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_editor);


        // Registered in onCreate and removed in onDestroy, so a region chosen while another screen
        // is in front still reaches this screen.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AreaSet");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);


        setToolBarBackBroundColor(Color.parseColor("#F29149"));
        setToolbarLeftBtnBackground(R.drawable.btn_actionbar_back_tc);
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.nav_back);
        setToolBarRightBtnBackground(R.color.red_color);


        setToolbarRightBtnText("保存");



        //标题初始化

        title = getIntent().getStringExtra("title");

        // A missing or empty title falls back to edit mode. So a caller that leaves out the extra
        // gets the delete section and the update request on save.
        if (TextUtils.isEmpty(title)) {

            title = "编辑地址";
        }

        //设置标题

        setToolbarTitle(title);

        // initView must run before initData, because initData writes into the EditText fields that
        // initView looks up.
        initView();

        initData();


    }

    private void initView() {


        if (title.equals("编辑地址")) {

            viewEditor = findViewById(R.id.view_delete);
            btnDelete = (Button) findViewById(R.id.btn_delete);
            viewEditor.setVisibility(View.VISIBLE);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    {
                        // A confirm dialog guards the delete; the request is only sent from the
                        // submit listener.
                        final ZCommDlg zCommDlg = new ZCommDlg(AddressEditorActivity.this);
                        zCommDlg.setTitle("删除提示");
                        zCommDlg.setMessage("确定删除该地址?");
                        zCommDlg.show();

                        zCommDlg.addCancelListener(new ZDlg.ZDialogCancelInterface() {
                            @Override
                            public boolean cancel() {
                                zCommDlg.dismiss();
                                return false;
                            }
                        });

                        zCommDlg.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                            @Override
                            public boolean submit() {
                                // The address id comes from the map passed in by the caller. It is
                                // sent as "ids" through ParamUtil.getParam with service code
                                // "1010" and the key.
                                String id = map.get("id").toString();

                                Map<String, Object> paramMap = new HashMap<>();
                                paramMap.put("ids", id);


                                HttpUtil.get("http://app.example/app/servlet/Service", ParamUtil.getParam("1010", key, paramMap), new Callback.CommonCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {

                                        JsonResult jsonResult = JsonUtil.json2bean(result);
                                        // An error code of 0 counts as success. The
                                        // "Address_Refresh" broadcast makes the address list
                                        // reload before this screen closes.
                                        if (jsonResult.getErrorCode() ==0){

                                            Intent intent = new Intent();
                                            intent.setAction("Address_Refresh");
                                            LocalBroadcastManager.getInstance(AddressEditorActivity.this).sendBroadcast(intent);
                                            finish();
                                        }else {
                                            // On failure the result goes to ActyUtil.checkLogin
                                            // with the refresh action name, and then the server's
                                            // error message is shown.
                                            ActyUtil.checkLogin(AddressEditorActivity.this, jsonResult, "Address_Refresh");
                                            ToastUtil.toastShort(jsonResult.getErrorMsg());
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable throwable, boolean isOnCallback) {

                                        ExceptionUtil.handleException(throwable, "删除失败");

                                    }

                                    @Override
                                    public void onCancelled(Callback.CancelledException e) {

                                    }

                                    @Override
                                    public void onFinished() {

                                    }
                                });

                                // The dialog closes as soon as the request is queued, not when the
                                // response comes back, because HttpUtil.get reports its result
                                // later through the callback.
                                zCommDlg.dismiss();
                                return false;
                            }
                        });

                    }
                }
            });
        }


        // defaultCheckBox is only looked up here, so it stays null in edit mode. It is read only
        // in the add branch of the save handler.
        if (title.equals("新增地址")) {
            viewAdd = findViewById(R.id.view_default);
            viewAdd.setVisibility(View.VISIBLE);
            defaultCheckBox = (CheckBox) findViewById(R.id.cb_default);


        }

        btnArea = findViewById(R.id.btn_area);
        adresser = (EditText) findViewById(R.id.adresser);
        phone = (EditText) findViewById(R.id.phone);
        city = (TextView) findViewById(R.id.city);
        address = (EditText) findViewById(R.id.address);
        address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes an Enter key event so the detail field does not act on it. Editor
                // actions with no key event return false and get the default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    return true;
                }
                return false;
            }
        });
        btnArea.setOnClickListener(this);


    }

    private void initData() {
        // When the extra is present, all four keys read below must exist, because each value is
        // turned into text with toString.
        map = (HashMap<String, Object>) getIntent().getSerializableExtra("map");

        if (map != null) {
            adresser.setText(map.get("consignee").toString());
            phone.setText(map.get("phone").toString());
            city.setText(map.get("places").toString());
            address.setText(map.get("addressDetail").toString());
        }

    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Builds the region label from the three names joined by spaces. For example, names
            // "A", "B" and "C" give "A B C". The full map is kept because the save handler later
            // needs the codes.
            areamap = (HashMap<String, Object>) intent.getSerializableExtra("area");
            String province = (String) ((HashMap<String, Object>) areamap.get("province")).get("name");
            String citystr = (String) ((HashMap<String, Object>) areamap.get("city")).get("name");
            String area = (String) ((HashMap<String, Object>) areamap.get("area")).get("name");
            city.setText(province + " " + citystr + " " + area);
        }
    };


    @Override
    protected void onToolBarLeftBtnClick() {
        onBackPressed();

    }

    @Override
    protected void onToolBarRightBtnClick() {

        // This local map hides the field of the same name, so the caller's address is reached as
        // this.map in the update branch.
        Map<String, String> map = new HashMap<>();

        // The checks run in order, and the first empty or invalid field shows a toast and stops
        // the save without any request.
        if (TextUtils.isEmpty(adresser.getText().toString())) {
            ToastUtil.toastShort("收件人姓名不能为空");

        } else if (TextUtils.isEmpty(phone.getText().toString())) {
            ToastUtil.toastShort("手机号不能为空");
        } else if (phone.getText().length() != 11) {
            ToastUtil.toastShort("手机号格式不正确");
        } else if (TextUtils.isEmpty(city.getText().toString())
                || "请选择".equals(city.getText().toString())) {
            ToastUtil.toastShort("所在地区不能为空");
        } else if (TextUtils.isEmpty(address.getText().toString())) {
            ToastUtil.toastShort("详细地址不能为空");

        } else if (title.equals("新增地址")) {


            // The userName is read from SPUtil after getInstance, with "userName" as the default
            // value. load in AddressManageActivity reads it the same way.
            SPUtil.getInstance();
            map.put("userName", SPUtil.getString("userName", "userName"));
            map.put("consignee", adresser.getText().toString());
            map.put("phone", phone.getText().toString());
            map.put("places", city.getText().toString());
            // The raw Map cast lets the Object region codes from areamap go into this String-typed
            // request map. The ids come from the last "AreaSet" broadcast.
            map.put("addressDetail", address.getText().toString());
            ((Map) map).put("provinceId", ((HashMap<String, Object>) areamap.get("province")).get("code"));
            ((Map) map).put("cityId", ((HashMap<String, Object>) areamap.get("city")).get("code"));
            ((Map) map).put("areaId", ((HashMap<String, Object>) areamap.get("area")).get("code"));

            // The isDefault value is "0" when the box is checked and "1" when it is not.
            if (defaultCheckBox.isChecked()) {
                map.put("isDefault", "0");
            } else {
                map.put("isDefault", "1");

            }
            // The progress dialog opened here is closed by closeDialog in every callback.
            // onFinished closes it on every outcome.
            showDialog("正在保存请稍后");

            HttpUtil.post("http://shop.example/app/appuser/addAddress", map, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.i(result);
                    NewJsonResult jsonResult = JsonUtil.jsontobean(result);

                    // Only code "C10000" counts as success. Both the address list and the order
                    // confirmation screen are told to reload before this screen finishes. Any
                    // other code shows the server message and keeps the form open.
                    if ("C10000".equals(jsonResult.getCode())) {

                        Intent intent = new Intent();
                        intent.setAction("Address_Refresh");
                        LocalBroadcastManager.getInstance(AddressEditorActivity.this).sendBroadcast(intent);
                        Intent intent2 = new Intent();
                        intent2.setAction("Confirm_Order_Refresh");
                        LocalBroadcastManager.getInstance(AddressEditorActivity.this).sendBroadcast(intent2);

                        finish();
                    } else {
                        ToastUtil.toastShort(jsonResult.getMessage());
                    }
                    closeDialog();

                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    LogUtil.i(throwable.getMessage());
                    ExceptionUtil.handleException(throwable, "");
                    closeDialog();
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    closeDialog();
                }

                @Override
                public void onFinished() {
                    closeDialog();
                }
            });

        } else {
            map.put("consignee", adresser.getText().toString());
            map.put("phone", phone.getText().toString());
            map.put("places", city.getText().toString());
            map.put("addressDetail", address.getText().toString());
            // The id of the address being edited comes from the map passed in by the caller.
            map.put("id", this.map.get("id").toString());
            // Region ids are only sent when a new region was picked on this screen. Otherwise the
            // update carries only the region text in "places".
            if (areamap != null) {
                ((Map) map).put("provinceId", ((HashMap<String, Object>) areamap.get("province")).get("code"));
                ((Map) map).put("cityId", ((HashMap<String, Object>) areamap.get("city")).get("code"));
                ((Map) map).put("areaId", ((HashMap<String, Object>) areamap.get("area")).get("code"));
            }

            showDialog("正在保存请稍后");
            HttpUtil.post("http://shop.example/app/appuser/updateAddress", map, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.i(result);
                    NewJsonResult jsonResult = JsonUtil.jsontobean(result);

                    // Same success handling as the add request: two refresh broadcasts, then
                    // finish. Otherwise the server message is shown.
                    if ("C10000".equals(jsonResult.getCode())) {

                        Intent intent = new Intent();
                        intent.setAction("Address_Refresh");
                        LocalBroadcastManager.getInstance(AddressEditorActivity.this).sendBroadcast(intent);
                        Intent intent2 = new Intent();
                        intent2.setAction("Confirm_Order_Refresh");
                        LocalBroadcastManager.getInstance(AddressEditorActivity.this).sendBroadcast(intent2);

                        finish();
                    } else {
                        ToastUtil.toastShort(jsonResult.getMessage());
                    }
                    closeDialog();

                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    LogUtil.i(throwable.getMessage());
                    ExceptionUtil.handleException(throwable, "");
                    closeDialog();
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    closeDialog();
                }

                @Override
                public void onFinished() {
                    closeDialog();
                }
            });
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_area://地区选择
                // Opens the first step of region selection; the choice comes back through the
                // "AreaSet" receiver.
                ActyUtil.startActivity(this, ProvinceActivity.class);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver is not kept after the screen is
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics calls are paired, onResume here and onPause below, so the screen's
        // session is timed.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
