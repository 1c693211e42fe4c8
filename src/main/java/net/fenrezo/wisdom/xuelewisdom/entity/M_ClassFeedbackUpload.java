package net.fenrezo.wisdom.xuelewisdom.entity;

/**
 * Sent as the param classFeedbackUpload of Api.uploadcfbfile: one uploaded file of a student in
 * the current teaching unit.
 */
public class M_ClassFeedbackUpload {
    private String classId;
    private String className;
    private String studentId;
    private String unitId;
    private String uploadUserId;
    private ResourcesEntity resources;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUploadUserId() {
        return uploadUserId;
    }

    public void setUploadUserId(String uploadUserId) {
        this.uploadUserId = uploadUserId;
    }

    public ResourcesEntity getResources() {
        return resources;
    }

    public void setResources(ResourcesEntity resources) {
        this.resources = resources;
    }

    public static class ResourcesEntity {
        private String fileKey;
        private String fileExtension;
        private String fileName;
        private String fileSize;

        public String getFileKey() {
            return fileKey;
        }

        public void setFileKey(String fileKey) {
            this.fileKey = fileKey;
        }

        public String getFileExtension() {
            return fileExtension;
        }

        public void setFileExtension(String fileExtension) {
            this.fileExtension = fileExtension;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileSize() {
            return fileSize;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }
    }
}
