package net.fenrezo.core.xUtils.ex;

/**
 * Thrown by {@link net.fenrezo.core.xUtils.DbManager} when an entity cannot be read or written.
 */
public class DbException extends BaseException {

    private static final long serialVersionUID = 1L;

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
