/*
 * Serializable login user holding name, password and avatar path, filled through setters and
 * stored whole by SPUtil.saveObject.
 */
package cn.elvotro.qsmm.bean;

import java.io.Serializable;

/**
 * 登录用户，序列化保存在SP中（key "user"）
 */
public class User implements Serializable {
    /**
     * A fixed serialVersionUID lets SPUtil.readObject restore a saved copy after compatible
     * changes to the class; changing it makes older saved copies fail to read, which readObject
     * turns into null.
     */
    private static final long serialVersionUID = 1L;

    private String user_name;
    private String pass_word;
    private String user_profile;//头像地址

    public User() {
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setPass_word(String pass_word) {
        this.pass_word = pass_word;
    }

    public String getUser_profile() {
        return user_profile;
    }

    public void setUser_profile(String user_profile) {
        this.user_profile = user_profile;
    }
}
