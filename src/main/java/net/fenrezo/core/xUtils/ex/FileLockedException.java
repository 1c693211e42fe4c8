/*
 * Exception with only a detail message, passed unchanged to BaseException; nothing else added.
 */
package net.fenrezo.core.xUtils.ex;

public class FileLockedException extends BaseException{

    private static final long serialVersionUID = 1L;

    public FileLockedException(String detailMessage) {
        super(detailMessage);
    }
}
