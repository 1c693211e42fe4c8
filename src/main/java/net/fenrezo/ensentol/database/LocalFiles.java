package net.fenrezo.ensentol.database;

/**
 * Entity mapped to table "LocalFiles": a downloaded file, its URL, local path and sizes.
 */
public class LocalFiles {

    private Long id;
    /** Not-null value. */
    private String fileurl;
    /** Not-null value. */
    private String filepath;
    private Long totalsize;
    private Long downloadsize;

    public LocalFiles() {
    }

    public LocalFiles(Long id, String fileurl, String filepath, Long totalsize, Long downloadsize) {
        this.id = id;
        this.fileurl = fileurl;
        this.filepath = filepath;
        this.totalsize = totalsize;
        this.downloadsize = downloadsize;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public Long getTotalsize() {
        return totalsize;
    }

    public void setTotalsize(Long totalsize) {
        this.totalsize = totalsize;
    }

    public Long getDownloadsize() {
        return downloadsize;
    }

    public void setDownloadsize(Long downloadsize) {
        this.downloadsize = downloadsize;
    }
}
