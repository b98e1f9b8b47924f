/*
 * Plain holder for a reply made of an int error code, a message and a data field kept as JSON
 * text; any parsing of that text happens outside this class.
 */
package cn.elvotro.qsmm.bean;

/**
 * 旧接口返回结构 {errorCode, errorMsg, data}，data为JSON文本
 */
public class JsonResult {
    private int errorCode;
    private String errorMsg;
    private String data;

    public JsonResult() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
