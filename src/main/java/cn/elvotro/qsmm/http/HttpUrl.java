/*
 * Gathers the server addresses the app requests as static strings. The legacy block writes its
 * servlet and image hosts out in full, and URL_LOGIN and URL_SIGNUP repeat URL_BASE exactly, so
 * the address alone does not tell those operations apart. The newer block builds each endpoint by
 * appending a path to BASE_URL, grouped by segment: appuser for account, address and
 * payment-account calls, appindex for home and product data, appclass for categories, order for
 * ordering and logistics, and personal for team, balance and withdrawals. The file ends with a
 * mutable order detail list and an external logistics query address.
 */
package cn.elvotro.qsmm.http;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The class has only static members, so it is used through the class name; every String field is
 * final, while orderDetailList is not. HttpUtil.post chooses its token handling by matching
 * substrings of these addresses, so renaming a path can change whether a token is sent. LOGIN
 * contains "login" and SELCLASS contains "selClass", so both go out without a token, while
 * SELCATEGORY matches neither and gets one.
 */
public class HttpUrl {

    /**
     * Each newer endpoint is this base plus a path; LOGIN, for example, is this value followed by
     * /app/appuser/login. Because every such field is a compile-time constant expression, its
     * concatenated value is inlined into the classes that use it, so changing the base means
     * recompiling those classes too. URL_BASE, the image hosts and LogisticUrl do not use this
     * prefix and are unaffected by changes to it.
     */
    public static final String BASE_URL = "http://api.shop.example/mall";

    /**
     * 老的接口
     */
    public static final String URL_BASE = "http://app.shop.example/legacy/servlet/Service";
    //用户登录
    public static final String URL_LOGIN = "http://app.shop.example/legacy/servlet/Service";
    //用户注册
    public static final String URL_SIGNUP = "http://app.shop.example/legacy/servlet/Service";
    // 图片头
    public static final String URLHEAD_HTTP = "http://app.shop.example/legacy/";
    //图片路径
    public static final String ImageUrl = "http://images.shop.example/";

    //**********************************************************************************

    //登录
    public static final String LOGIN = BASE_URL + "/app/appuser/login";
    //注册
    public static final String REGISTER = BASE_URL + "/app/appuser/regist";
    //获取验证码
    public static final String GET_CODE = BASE_URL + "/app/appuser/getCode";
    //选择行政区域
    public static final String SELAREAS = BASE_URL + "/app/appuser/selAreas";
    //校验token
    public static final String CHECKTOKEN = BASE_URL + "/app/appuser/checkToken";
    //查询色块
    public static final String SELBANNERS = BASE_URL + "/app/appindex/selBanners";
    // 查询推荐商品
    public static final String SELGROOMPRODUCTS = BASE_URL + "/app/appindex/selGroomProducts";
    //普通商品详情
    public static final String SELGENERALDETAIL = BASE_URL + "/app/appindex/selGeneralDetail";
    //图文详情
    public static final String SELIMGTEXTDETAIL = BASE_URL + "/app/appindex/selImgTextDetail";
    //添加评论
    public static final String ADDEVALUATE = BASE_URL + "/app/appindex/addEvaluate";
    //查询评论
    public static final String SELEVALUTES = BASE_URL + "/app/appindex/selEvaluates";
    //查询已加入购物车数量
    public static final String SELSHOPPINGCART = BASE_URL + "/app/appindex/selShoppingCart";
    //加入购物车
    public static final String ADDSHOPCART = BASE_URL + "/app/appindex/addShoppingCart";
    //移除购物车
    public static final String DELSHOPPINGCART = BASE_URL + "/app/appindex/delShoppingCart";
    //查询类别banner
    public static final String SELACTIVITYBANNERS = BASE_URL + "/app/appindex/selActivityBanners";
    //查询秒杀商品
    public static final String SELRUSHPRODUCTS = BASE_URL + "/app/appindex/selRushProducts";
    //查询商品
    public static final String SELPRODUCTS = BASE_URL + "/app/appindex/selProducts";
    //查询全部分类
    public static final String SELCATEGORY = BASE_URL + "/app/appclass/selCategory";
    //查询类别
    public static final String SELCLASS = BASE_URL + "/app/appclass/selClass";

    //查询分类商品
    public static final String SELDETAIL = BASE_URL + "/app/appclass/selDetail";
    //修改头像
    public static final String UPLOADHEAD = BASE_URL + "/app/appuser/uploadHead";
    //修改密码
    public static final String UPDATEPASSWD = BASE_URL + "/app/appuser/updatePassWd";
    //新增收货地址
    public static final String ADDADDRESS = BASE_URL + "/app/appuser/addAddress";
    //查询收货地址
    public static final String SELADDRESSLIST = BASE_URL + "/app/appuser/selAddressList";
    //修改收货地址
    public static final String UPDATEADDRESS = BASE_URL + "/app/appuser/updateAddress";
    //删除收货地址
    public static final String DELADDRESS = BASE_URL + "/app/appuser/delAddress";
    //设置默认收货地址
    public static final String DEFAULTADDRESS = BASE_URL + "/app/appuser/defaultAddress";
    //生成订单
    public static final String CREATEORDER = BASE_URL + "/app/order/createOrder";
    //用户支付
    public static final String PAYMENT = BASE_URL + "/app/order/payment";
    //查询订单列表
    public static final String SELORDERLIST = BASE_URL + "/app/order/selOrderList";
    //确认收货
    public static final String CONFIRMGOODS = BASE_URL + "/app/order/confirmGoods";
    //查看物流信息
    public static final String VIEWLOGISTICS = BASE_URL + "/app/order/ViewLogistics";
    //退款申请
    public static final String REFUNDAPPLY = BASE_URL + "/app/order/refundApply";
    //忘记密码
    public static final String BACKPASSWD = BASE_URL + "/app/appuser/backPassWd";
    //查询收货地址运费
    public static final String SELADDRESSFREIGHT = BASE_URL + "/app/order/selAddressFreight";

    //查询关于我们
    public static final String ABOUTUS = BASE_URL + "/app/personal/aboutus";
    //查询邀请奖励金额
    public static final String INVITEPRIZES = BASE_URL + "/app/personal/InvitePrizes";
    //查询店铺列表
    public static final String SELSTORES = BASE_URL + "/app/personal/selStores";

    //获取我的团队
    public static final String SELMYTEAM = BASE_URL + "/app/personal/selMyTeam";
    //查询我的团队收益
    public static final String SELMYTEAMREBATES = BASE_URL + "/app/personal/selMyTeamRebates";
    //查询充值列表
    public static final String SELBALANCE = BASE_URL + "/app/personal/selBalance";
    //查询充值比例
    public static final String RECHARGE = BASE_URL + "/app/personal/recharge";
    //新增支付宝账户
    public static final String ADDALPAY = BASE_URL + "/app/appuser/addAlipay";
    //查询支付宝账户
    public static final String SELALIPAYS = BASE_URL + "/app/appuser/selAlipays";
    //设置默认支付宝
    public static final String SETDEFAULTALIPAY = BASE_URL + "/app/appuser/updateDefaultAlipay";
    //删除支付宝
    public static final String DELETEALIPAY = BASE_URL + "/app/appuser/deleteAlipay";
    //查询默认支付宝
    public static final String SELDEFAULTALIPAY = BASE_URL + "/app/appuser/selDefaultAlipay";
    //申请提现
    public static final String WITHDRAWALS = BASE_URL + "/app/personal/withdrawals";
    //查询账户明细
    public static final String ACCOUNTDETAILS = BASE_URL + "/app/personal/accountDetails";
    //确认删除订单
    public static final String DELORDER = BASE_URL + "/app/order/delOrder";

    /**
     * This single list is shared across the process through a static field. It starts empty and
     * nothing in this class clears it, so entries added by callers stay until those callers remove
     * them. ArrayList is not synchronized, so use from the network callback thread and the UI
     * thread at the same time needs outside coordination.
     */
    public static List<Map<String, Object>> orderDetailList = new ArrayList<>();

    //获取版本
    public static final String SELVERSION = BASE_URL + "/app/personal/serVersion";

    //物流信息接口
    public static final String LogisticUrl = "http://v.juhe.cn/exp/index?key=YOUR_JUHE_API_KEY";
}
