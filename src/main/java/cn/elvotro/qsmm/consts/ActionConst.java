/*
 * Defines broadcast action names as public string constants, each equal to its own field name, so
 * a sender and a receiver match only when both use the same field. The fields are final, so their
 * values are fixed at compile time.
 */
package cn.elvotro.qsmm.consts;

/**
 * 广播Action常量
 */
public class ActionConst {
    public static final String Cash_Refresh = "Cash_Refresh";
    public static final String RECORD_REFRESH = "RECORD_REFRESH";
    public static final String BasicDetails_Refresh = "BasicDetails_Refresh";
    // 我的余额
    public static final String Balance_Refresh = "Balance_Refresh";
    public static final String PersonCenterFragment_Refresh = "PersonCenterFragment_Refresh";
    // 地址
    public static final String Address_Refresh = "Address_Refresh";
    // 订单
    public static final String Order_Refresh = "Order_Refresh";
    // 购物车
    public static final String ShopCart_Refresh = "ShopCart_Refresh";
    public static final String Invitation_Refresh = "Invitation_Refresh";
    // 支付宝
    public static final String Zhifubao_Refresh = "Zhifubao_Refresh";
    public static final String Confirm_Order_Refresh = "Confirm_Order_Refresh";

    public static final String AreaSet = "AreaSet";

}
