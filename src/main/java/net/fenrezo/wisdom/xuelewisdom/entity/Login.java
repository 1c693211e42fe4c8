/*
 * Login reply that adds a user record and a token to the state and message from HttpResult.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class Login extends HttpResult{

    public User user;

    public String token;

    /**
     * This class is inner, not static, so each User needs an enclosing Login. relativename,
     * dutyname and positionName start as empty strings; the rest start null.
     */
    public class User {
        public String userid;
        public String dutyId;
        public String status;
        public String signature;
        public String email;
        public String emailStatus;
        public String birthday;
        public String sex;
        public String relativeid;
        public String userhead;
        public String relativename = "";
        public String className;
        public String classId;
        public String username;
        public String gradeNum;
        public String schoolId;
        public String dutyname = "";
        public String mobile;
        public String isHaveValidChild;
        public String positionId;
        public String positionName = "";
    }

}
