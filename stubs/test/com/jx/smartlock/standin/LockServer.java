/*
 * Stand-in for the lock server behind Config.SERVER_ADDRESS (setting smartlock.server). Accounts,
 * validation codes, sign-in tokens and device bindings live in memory. Every answer is the envelope
 * {"code":0,"msg":...,"data":...} that BaseActivity's network helper dispatches; code 1000 on
 * /device/refresh/ means the account has no device.
 */
package com.jx.smartlock.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class LockServer extends JsonServer {
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<JSONObject>> bindings = new HashMap<>();
    private final Random random = new Random();
    private int nextDeviceId = 1;

    public synchronized void addAccount(String user, String password) {
        passwords.put(user, password);
    }

    /** The validation code last sent to this phone, as the SMS would bring it. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    public synchronized List<JSONObject> bindingsOf(String user) {
        return new ArrayList<>(bindings.getOrDefault(user, new ArrayList<>()));
    }

    /** Binds a device (alias ble&MAC or wifi&UID) to an account, as POST /device/binding/ does; false if bound already. */
    public synchronized boolean bind(String user, String alias, String group, String serialNumber) throws JSONException {
        List<JSONObject> devices = bindings.computeIfAbsent(user, k -> new ArrayList<>());
        for (JSONObject device : devices) {
            if (device.getString("deviceAlias").equals(alias)) {
                return false;
            }
        }
        devices.add(new JSONObject().put("deviceId", String.valueOf(nextDeviceId++))
                .put("deviceAlias", alias).put("deviceGroup", group).put("serialNumber", serialNumber)
                .put("bindTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        return true;
    }

    @Override
    protected synchronized Reply answer(String method, String path, Map<String, String> query, String token, String body)
            throws Exception {
        String[] parts = path.split("/");
        Map<String, String> form = query(body);
        if (path.startsWith("/account/login/") && parts.length == 5) {
            String user = decode(parts[3]);
            if (!decode(parts[4]).equals(passwords.get(user))) {
                return envelope(1001, "用户名或密码错误", null);
            }
            String newToken = UUID.randomUUID().toString().replace("-", "");
            tokens.put(newToken, user);
            return envelope(0, "登录成功", new JSONObject().put("token", newToken));
        } else if (path.startsWith("/account/validate/") && parts.length == 4) {
            String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
            codes.put(decode(parts[3]), code);
            System.out.println("LockServer: SMS to " + decode(parts[3]) + ": " + code);
            return envelope(0, "验证码已发送", "验证码已发送");
        } else if (path.equals("/account/register")) {
            JSONObject data = new JSONObject(form.get("data"));
            String user = data.getString("userId");
            if (!data.getString("validateCode").equals(codes.get(user))) {
                return envelope(1002, "验证码错误", null);
            }
            if (passwords.containsKey(user)) {
                return envelope(1003, "用户已存在", null);
            }
            codes.remove(user);
            passwords.put(user, data.getString("password"));
            return envelope(0, "注册成功", "注册成功");
        }
        String user = tokens.get(path.startsWith("/device/refresh/") ? decode(parts[3]) : token);
        if (user == null) {
            return envelope(401, "invalid token", null);
        }
        List<JSONObject> devices = bindings.computeIfAbsent(user, k -> new ArrayList<>());
        if (path.startsWith("/device/refresh/")) {
            return devices.isEmpty() ? envelope(1000, "没有设备", null) : envelope(0, "", new JSONArray(devices));
        } else if (path.startsWith("/device/binding")) {
            JSONObject data = new JSONObject(form.get("data"));
            return bind(user, data.getString("deviceAlias"), data.optString("deviceGroup"), data.optString("serialNumber"))
                    ? envelope(0, "绑定成功", "绑定成功") : envelope(0, "已绑定", "已绑定");
        } else if (path.startsWith("/device/unbind")) {
            JSONArray data = new JSONArray(form.get("data"));
            for (int i = 0; i < data.length(); i++) {
                String id = data.getJSONObject(i).getString("deviceId");
                devices.removeIf(device -> device.optString("deviceId").equals(id));
            }
            return envelope(0, "解绑成功", "解绑成功");
        }
        return new Reply(404, envelope(404, "not found", null).body);
    }

    private static Reply envelope(int code, String msg, Object data) throws Exception {
        JSONObject object = new JSONObject().put("code", code).put("msg", msg);
        if (data != null) {
            object.put("data", data);
        }
        return new Reply(200, object.toString());
    }
}
