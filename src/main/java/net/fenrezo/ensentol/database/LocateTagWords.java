package net.fenrezo.ensentol.database;

/**
 * Entity mapped to table "LocateTagWords": the cached tag-word answer of one request
 * ("studentId|unitId|tagName") and its download status (0 not downloaded, 1 downloaded).
 */
public class LocateTagWords {

    private Long id;
    /** Not-null value, unique. */
    private String request;
    private String result;
    private Long status;

    public LocateTagWords() {
    }

    public LocateTagWords(Long id, String request, String result, Long status) {
        this.id = id;
        this.request = request;
        this.result = result;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Long getStatus() {
        return status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }
}
