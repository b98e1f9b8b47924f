/*
 * Declares an empty utility class with no members.
 */
package cn.elvotro.qsmm.utils;

public class ValidateUtil {
}
