package cn.elvotro.qsmm.bean;

/**
 * 分页返回结构
 */
public class PageResult {
}
