/*
 * Holds non-final static int codes, two of which share the value 1.
 */
package cn.elvotro.qsmm.consts;

/**
 * 状态
 */
public class StatusConst {
    public static int STATUS_NOW = 0;
    public static int STATUS_PersonFragment = 1;
    public static int PersonCenterRegister = 1001;

}
