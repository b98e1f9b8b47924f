/*
 * Defines a nested enum with the constants PHONE, Type and CAMERA.
 */
package cn.elvotro.qsmm.consts;

public class Const {

    public static enum Type {
        PHONE, Type, CAMERA
    }


}
