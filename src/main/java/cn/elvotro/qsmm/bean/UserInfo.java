/*
 * Declares a public class that has no fields or methods.
 */
package cn.elvotro.qsmm.bean;

public class UserInfo {

}
