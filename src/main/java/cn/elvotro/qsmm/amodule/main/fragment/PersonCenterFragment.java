/*
 * Shows the personal center. A header switches between login/register buttons and the user's photo
 * and name, based on the isLogin flag in SPUtil. Taps on order, balance, invitation, store, VIP
 * and about-us entries open their screens. A local broadcast, registered in onCreate and removed
 * in onDestroy, re-reads login state and redraws the header. initData fetches the service number
 * into phone_number, which the service entry dials once the CALL_PHONE permission is held.
 */
package cn.elvotro.qsmm.amodule.main.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.login.LoginActivity;
import cn.elvotro.qsmm.amodule.login.RegisterActivity;
import cn.elvotro.qsmm.amodule.order.activity.MyOderActivity;
import cn.elvotro.qsmm.amodule.order.activity.RefundActivity;
import cn.elvotro.qsmm.amodule.personcenter.activity.AboutUsActivity;
import cn.elvotro.qsmm.amodule.personcenter.activity.BalanceActivity;
import cn.elvotro.qsmm.amodule.personcenter.activity.InvitationActivity;
import cn.elvotro.qsmm.amodule.personcenter.activity.PersonInfoActivity;
import cn.elvotro.qsmm.amodule.personcenter.activity.VipGradle;
import cn.elvotro.qsmm.amodule.store.activity.StoreManageActivity;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.bean.User;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;

import com.bumptech.glide.Glide;

import java.util.Map;

import org.xutils.common.Callback;

/**
 * 个人中心
 */
public class PersonCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code that ties the permission result back to the pending service call.
     */
    public int CALL_PHONE = 1001;
    /**
     * Root inflated in onCreateView; initView looks up every child from it, so it must be set
     * first.
     */
    View view;

    private LinearLayout storeManage;

    View layoutMain,orderAll,orderObligations,orderShipped,orderReceiptGoods,orderEvaluated,orderRefunded;
    View layoutInvitaion;
    View layoutBalance;
    ScrollView scrollView;
    View service;
    TextView phone;
    View vipGradle;
    View aboutUs;

    // 未登录
    View loginView;
    private ImageView btnRegister;
    private ImageView btnLogin;
    // 已登录
    View layoutPhoto;
    private ImageView photo;
    TextView name;
    /**
     * Stays null until loadAboutUs succeeds, so tapping the service entry before then does
     * nothing.
     */
    String phone_number;

    /**
     * Registering here and unregistering in onDestroy keeps the receiver alive across view
     * re-creation, for as long as the fragment exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //实例化过滤器
        IntentFilter intentFilter=new IntentFilter();
        //添加action
        intentFilter.addAction("PersonCenterFragment_Refresh");
        //注册本地广播监听器
        LocalBroadcastManager.getInstance(context).registerReceiver(br,intentFilter);
    }

    /**
     * Uses the user field, which is not declared here, and needs photo, name and phone already
     * bound by initView.
     */
    @Override
    public void initData() {
        if (user!=null) {
            Glide.with(context).load(user.getUser_profile()).error(R.drawable.nopicture).into(photo);
            name.setText(user.getUser_name());
        }
        loadAboutUs();
    }

    private void loadAboutUs() {
        // Posts with no parameters; only a response whose code is C10000 updates the screen.
        HttpUtil.post("http://app.example/app/personal/aboutus", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NewJsonResult jsonResult =JsonUtil.jsontobean(result);
                if("C10000".equals(jsonResult.getCode())){
                    // The data payload is parsed as a flat string map, and customerPhone is read
                    // from it; a missing key sets null text.
                    Map<String,String> map = JsonUtil.json2map(jsonResult.getData().toString());
                    phone_number = map.get("customerPhone");
                    phone.setText(phone_number);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures go to ExceptionUtil with an empty message, and the phone text keeps its
                // layout default.
                ExceptionUtil.handleException(ex, "");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_personcenter_login, null);
        loginView = view.findViewById(R.id.layout_login);
        layoutPhoto = view.findViewById(R.id.layout_photo);
        // Login state is read once here; after this, only the broadcast receiver switches the two
        // headers.
        boolean isLogin = SPUtil.getBoolean("isLogin", false);
        if (isLogin) {
            layoutPhoto.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
        } else {
            layoutPhoto.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
        }
        // Must follow the lookups above, since initView uses layoutPhoto and view.
        initView();
        return view;
    }

    /**
     * Binds the rest of the views and makes this fragment the click listener for every tappable
     * entry; onClick tells them apart by id.
     */
    private void initView() {
        scrollView = (ScrollView) view.findViewById(R.id.myScrollView);
        layoutMain = view.findViewById(R.id.layout_main);
        phone = (TextView) view.findViewById(R.id.phone);
        service = view.findViewById(R.id.service);
        service.setOnClickListener(this);
        storeManage = (LinearLayout)view.findViewById(R.id.store_manage);
        storeManage.setOnClickListener(this);

        layoutPhoto.setOnClickListener(this);
        photo = (ImageView) view.findViewById(R.id.photo);
        name = (TextView) view.findViewById(R.id.name);
        btnLogin = (ImageView) view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

        btnRegister = (ImageView) view.findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
        layoutInvitaion = view.findViewById(R.id.layout_invitaion);
        layoutInvitaion.setOnClickListener(this);
        layoutBalance = view.findViewById(R.id.layout_balance);
        layoutBalance.setOnClickListener(this);
        orderAll = view.findViewById(R.id.order_all);
        orderAll.setOnClickListener(this);
        orderEvaluated = view.findViewById(R.id.order_evaluated);
        orderEvaluated.setOnClickListener(this);
        orderObligations = view.findViewById(R.id.order_obligations);
        orderObligations.setOnClickListener(this);
        orderReceiptGoods = view.findViewById(R.id.order_receipt_goods);
        orderReceiptGoods.setOnClickListener(this);
        orderShipped = view.findViewById(R.id.order_shipped);
        orderShipped.setOnClickListener(this);
        orderRefunded = view.findViewById(R.id.order_refunded);
        orderRefunded.setOnClickListener(this);
        vipGradle = view.findViewById(R.id.vip_grade);
        vipGradle.setOnClickListener(this);
        aboutUs = view.findViewById(R.id.about_us);
        aboutUs.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_photo:// 点击用户信息
                ActyUtil.startActivity(context, PersonInfoActivity.class);
                break;
            case R.id.btn_register:// 注册
                ActyUtil.startActivity(context, RegisterActivity.class);
                break;
            case R.id.btn_login:// 登录
                // Passes the same action string the receiver listens for, so the header can
                // refresh once login completes.
                ActyUtil.startActivity(context, LoginActivity.class, "action", "PersonCenterFragment_Refresh");
                break;
            case R.id.layout_balance:// 余额
                ActyUtil.startActivity(context, BalanceActivity.class);
                break;
            case R.id.order_all:// 全部
                // The number picks the order tab: 0 all, 1 awaiting payment, 2 awaiting shipment,
                // 3 awaiting receipt, 4 awaiting review.
                ActyUtil.startActivity(context, MyOderActivity.class, "order", 0);
                break;
            case R.id.order_obligations:// 待付款
                ActyUtil.startActivity(context, MyOderActivity.class, "order", 1);
                break;
            case R.id.order_shipped:// 待发货
                ActyUtil.startActivity(context, MyOderActivity.class, "order", 2);
                break;
            case R.id.order_receipt_goods:// 待收货
                ActyUtil.startActivity(context,MyOderActivity.class,"order", 3);
                break;
            case R.id.order_evaluated:// 待评价
                ActyUtil.startActivity(context, MyOderActivity.class, "order", 4);
                break;
            case R.id.order_refunded:// 退款
                ActyUtil.startActivity(context, RefundActivity.class);
                break;
            case R.id.store_manage:// 店铺管理
                ActyUtil.startActivity(context, StoreManageActivity.class);
                break;
            case R.id.layout_invitaion:// 邀请
                ActyUtil.startActivity(context, InvitationActivity.class);
                break;
            case R.id.service:// 客服电话
                if (!TextUtils.isEmpty(phone_number)) {
                    // Strips dashes and spaces before building the tel: URI, e.g. "400-123 4567"
                    // becomes "4001234567". Done before the permission check, so that doNext
                    // dials the stripped number as well.
                    phone_number = phone_number.replaceAll("[- ]","");
                    // Without the permission, the fragment's own request sends the result to
                    // onRequestPermissionsResult, and the return leaves the dialing to doNext.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE);
                        return;
                    }
                    // ACTION_CALL places the call directly instead of opening the dialer.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_number));
                    startActivity(intent);
                }
                break;
            case R.id.vip_grade:// VIP 等级
                // Declared final so the anonymous listener can dismiss it. The dialog is shown
                // before the close listener is attached.
                final VipGradle dialog = new VipGradle(context);
                dialog.show();
                dialog.setClicklistener(new VipGradle.ClickListenerInterface() {
                    @Override
                    public void colseDialog() {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.about_us:// 关于我们
                ActyUtil.startActivity(context, AboutUsActivity.class);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards to doNext, which only handles the CALL_PHONE request code and ignores others.
        doNext(requestCode,grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == CALL_PHONE) {
            // An empty result array, as when the request is cancelled, counts as denied and shows
            // the settings hint.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_number));
                startActivity(intent);
            }else{
                ToastUtil.toastShort("请在应用管理中打开“电话”访问权限！");
            }
        }
    }

    //创建广播监听器
    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isLogin = SPUtil.getBoolean("isLogin", false);
            if (isLogin) {
                key = SPUtil.getInstance().getString("Key","");
                user = (User) SPUtil.getInstance().readObject("user");
                layoutPhoto.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.GONE);

                if (user!=null) {
                    Glide.with(context).load(user.getUser_profile()).error(R.drawable.nopicture).into(photo);
                    name.setText(user.getUser_name());
                }
            } else {
                layoutPhoto.setVisibility(View.GONE);
                loginView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onDestroy() {
        //解除广播监听器
        LocalBroadcastManager.getInstance(context).unregisterReceiver(br);
        super.onDestroy();
    }
}
