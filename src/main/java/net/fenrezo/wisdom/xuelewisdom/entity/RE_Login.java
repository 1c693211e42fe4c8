/*
 * Login response that holds the token, the user, key settings, typePublic, a DrawMove path and
 * dockingUrl, next to the inherited state and message. toJson turns the core fields into a
 * JSONObject. setPath fills path with a copy of the moves it is given.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.protocol.RE_Result;
import net.fenrezo.commons.widget.drawview.dictionaries.DrawMove;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录返回信息实体
 */
public class RE_Login extends RE_Result {
    private String token;
    private M_User user;
    public String key;
    /**
     * Starts at false until a caller sets it.
     */
    public boolean setKey = false;
    public String typePublic;
    // 增强白板内容🐍
    public List<DrawMove> path;
    public String dockingUrl;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public M_User getUser() {
        return user;
    }

    public void setUser(M_User user) {
        this.user = user;
    }

    /**
     * 保存路径字段
     */
    public void setPath(List<DrawMove> moves){
        // A new list is built, so later changes to the caller's list do not change path, while the
        // DrawMove objects themselves are shared; moves must be non-null because addAll reads it.
        path = new ArrayList<>();
        path.addAll(moves);
    }

    /**
     * path and dockingUrl are not written. If a put throws JSONException, the error is printed and
     * the object is returned with only the fields put before the failure.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("state", getState());
            object.put("message", getMessage());
            object.put("token", token);
            // user must be set before this call, because its toJson is called directly.
            object.put("user", user.toJson());
            object.put("key", key);

            object.put("setKey", setKey);
            object.put("typePublic", typePublic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

}
