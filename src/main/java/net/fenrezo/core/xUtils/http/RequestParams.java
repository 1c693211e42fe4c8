package net.fenrezo.core.xUtils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of one request, kept in the order they were added; a key may repeat.
 * Request parameters travel as form fields (query for GET); body parameters such as files make the
 * request multipart.
 */
public class RequestParams {

    private String uri;
    private final List<Param> requestParams = new ArrayList<>();
    private final List<Param> bodyParams = new ArrayList<>();

    public RequestParams() {
    }

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addRequestParameter(String name, Object value) {
        requestParams.add(new Param(name, value, null, null));
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Param(name, file, null, null));
    }

    /**
     * contentType and fileName may be null; a file part then takes the file's own name.
     */
    public void addBodyParameter(String name, Object value, String contentType, String fileName) {
        bodyParams.add(new Param(name, value, contentType, fileName));
    }

    public List<Param> getRequestParams() {
        return requestParams;
    }

    public List<Param> getBodyParams() {
        return bodyParams;
    }

    public static final class Param {
        public final String key;
        public final Object value;
        public final String contentType;
        public final String fileName;

        Param(String key, Object value, String contentType, String fileName) {
            this.key = key;
            this.value = value;
            this.contentType = contentType;
            this.fileName = fileName;
        }
    }
}
