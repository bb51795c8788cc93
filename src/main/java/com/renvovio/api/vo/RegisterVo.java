/*
 * Collects the seven fields of an account registration and renders them through toString as the
 * JSON body of the request; four of the fields also have getters.
 */
package com.renvovio.api.vo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class RegisterVo implements Serializable {
    private String user;
    private String password;
    private String alias;
    private String email;
    private String tel;
    private String apikey;
    private String code;

    public RegisterVo(String user, String password, String alias, String email, String tel, String apikey, String code) {
        this.user = user;
        this.password = password;
        this.alias = alias;
        this.email = email;
        this.tel = tel;
        this.apikey = apikey;
        this.code = code;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getApikey() {
        return apikey;
    }

    public String getCode() {
        return code;
    }

    /**
     * 注册请求的JSON数据
     */
    @Override
    public String toString() {
        JSONObject data = new JSONObject();
        try {
            // The JSON keys do not all match the field names: user is sent as "username".
            data.put("username", user);
            data.put("password", password);
            data.put("alias", alias);
            data.put("email", email);
            data.put("tel", tel);
            data.put("apikey", apikey);
            data.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }
}
