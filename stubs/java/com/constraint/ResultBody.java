// Stand-in for the SingSound (XianSheng) speech scoring SDK (com.xs / com.constraint / com.core): not available from Maven Central; end-of-session status (0 is success).
package com.constraint;

public class ResultBody {

    private final int mCode;

    public ResultBody(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
