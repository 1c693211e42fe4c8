package net.fenrezo.core.xUtils.http.app;

import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * A {@link ResponseParser} specially for parsing an {@link InputStream}.
 * When parsing InputStream, the other version of parse method should not be called.
 */
public abstract class InputStreamResponseParser implements ResponseParser {

    /**
     * Don't call this method, this parser parses {@link InputStream}; it always returns null.
     */
    @Deprecated
    @Override
    public final Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        // Final, so no subclass can route string results here. Subclasses implement only the
        // stream overload, and this variant always stays inert.
        return null;
    }

    /**
     * Parses the source stream into a resultClass entity. The stream should be read only once.
     */
    public abstract Object parse(Type resultType, Class<?> resultClass, InputStream stream);

}
