package net.fenrezo.core.xUtils.ex;

import java.io.IOException;

/**
 * Base of the xUtils exceptions; an {@link IOException} so I/O callers can catch it as one.
 */
public class BaseException extends IOException {

    private static final long serialVersionUID = 1L;

    public BaseException(String detailMessage) {
        super(detailMessage);
    }

    public BaseException(Throwable throwable) {
        super(throwable);
    }
}
