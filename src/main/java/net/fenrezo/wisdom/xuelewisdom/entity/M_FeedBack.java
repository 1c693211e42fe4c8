package net.fenrezo.wisdom.xuelewisdom.entity;

/**
 * fbtype is an int, while status and fileType are strings, so their codes are compared as text.
 * Every field is null or 0 until set.
 */
public class M_FeedBack {
    //"coursewaresId"//课件id
    //"classId"//班级id
    //"className"//班级name
    //"unitId"//课元id
    //"fbId"//反馈id
    //"studentId"//学生id
    //"studentName"//学生name
    //"fbtype"//1,组件 2，老师拍照 3，学生PAD拍照
    //"filekey"//文件key
    //"fileName"//文件名称
    //"size"//文件大小
    //"uploadTime"//上传时间
    //"uploadUserId"//上传老师id
    //"status"//反馈状态 1：全部删除 0：未删除
    //"groupId"//小组id
    //"groupChildId"//小组子id

    public String studentName;
    public String filekey;
    public String size;
    public String fbId;
    public String groupId;
    public String groupChildId;
    public String coursewaresId;
    public String classId;
    public String className;
    public String unitId;
    public String studentId;
    public int fbtype;// 1,组件 2，老师拍照 3，学生PAD拍照
    public String fileName;
    public String uploadTime;
    public String uploadUserId;
    public String status;
    public int uploadStatus;
    public String fileType; // 2：音频 1：视频 3:动画 0:普通文件
    public String extension ;
    public String schoolId;
    public String groupChildName;

}
