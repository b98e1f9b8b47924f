/*
 * Plain holder for a reply whose code is a string and whose data may be any object;
 * FileUtil.upload reads code and message from the instance JsonUtil.jsontobean returns and treats
 * only "C10000" as success.
 */
package cn.elvotro.qsmm.bean;

/**
 * 新接口返回结构 {code, message, data}
 */
public class NewJsonResult {
    private String code;
    private String message;
    private Object data;

    public NewJsonResult() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
