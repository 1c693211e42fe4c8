package net.fenrezo.core.xUtils.common.util;

import java.io.File;
import java.io.IOException;

public final class MD5 {

    private MD5() {
    }

    /**
     * Lower-case hex MD5 of the file's bytes (commons.tools.security.MD5), or an IOException when the
     * file cannot be read.
     */
    public static String md5(File file) throws IOException {
        String md5 = net.fenrezo.commons.tools.security.MD5.encode(file);
        if (md5.isEmpty()) {
            throw new IOException("cannot read " + file);
        }
        return md5;
    }
}
