/*
 * Holds shared configuration values as mutable static fields, plus a helper that trims trailing
 * zeros from a price string for display.
 */
package cn.elvotro.qsmm;

/**
 * 描述: 项目的静态常量
 * 功能: 主要用于保存一些静态常量
 */

public class Constants {
    public static String APP_ID = "";
    public static String APP_SECRET = "";//应用对应的凭证
    public static String APP_KEY = "";
    public static String PARTNER = "";
    public static String PARTNER_KEY = "";
    public static String gateUrl = "https://api.mch.weixin.qq.com/pay/unifiedorder";//微信api网关

    /**
     * 获取商品价格
     * @param price 金额值字符串
     */
    public static String getPrice(String price) {
        // Drops a whole ".00" suffix, so "12.00" becomes "12"; otherwise drops one trailing zero
        // after a decimal point, so "12.50" becomes "12.5".
        if (price.endsWith(".00")) {
            price = price.substring(0, price.length() - 3);
        } else if (price.contains(".") && price.endsWith("0")) {
            price = price.substring(0, price.length() - 1);
        }
        return price;
    }

}
