package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user inside RE_Login. The JSON names are those of Login.User. studentClassInfos
 * and padCoachLicense come from the license check (SplashActivity), not from the login.
 */
public class M_User {
    private String userid;
    private String username;
    private String userhead;
    private String relativename = "";
    private String className;
    private String classId;
    private String schoolId;
    private String email;
    /**
     * Role of the user ("STUDENT", "TEACHER", "PARENT"), read by XLLoginHelper.
     */
    public String dutyId;

    public List<M_Class> studentClassInfos;
    public int padCoachLicense;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserhead() {
        return userhead;
    }

    public void setUserhead(String userhead) {
        this.userhead = userhead;
    }

    public String getRelativename() {
        return relativename;
    }

    public void setRelativename(String relativename) {
        this.relativename = relativename;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Same keys as the login JSON, so RE_Login.toJson() can be read back as an RE_Login. Null
     * values leave their key out.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("userid", userid);
            object.put("username", username);
            object.put("userhead", userhead);
            object.put("relativename", relativename);
            object.put("className", className);
            object.put("classId", classId);
            object.put("schoolId", schoolId);
            object.put("email", email);
            object.put("dutyId", dutyId);
            if (studentClassInfos != null) {
                JSONArray classes = new JSONArray();
                for (M_Class mc : studentClassInfos) {
                    JSONObject item = new JSONObject();
                    item.put("classId", mc.classId);
                    item.put("className", mc.className);
                    classes.put(item);
                }
                object.put("studentClassInfos", classes);
            }
            object.put("padCoachLicense", padCoachLicense);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
