/*
 * Declares a public class with no fields, constructors or methods.
 */
package net.fenrezo.wisdom.xuelewisdom.tool;

public class UploadUtil {
}
