/*
 * Stand-in for the doorbell cloud that WXDoorbellAPI calls (setting doorbell.server). Accounts,
 * sign-in tokens, devices, shares, events, push tokens, e-mail codes, live tokens and device online
 * times live in memory. Answers carry the JSON that WXDoorbellAPI parses; an unknown or expired token
 * gets {"message":"invalid token"}.
 */
package com.renvovio.standin;

import com.jx.smartlock.standin.JsonServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class DoorbellCloud extends JsonServer {
    /** One account of the cloud. */
    public static class Account {
        public long id;
        public String username, password;
        public String callPushToken, notifyPushToken;
        /** How long a sign-in token stays valid, in milliseconds. */
        public long tokenLifetime = 3600000;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Long> tokenEnds = new HashMap<>();
    private final Map<Long, JSONObject> devices = new HashMap<>();
    private final Map<Long, Account> owners = new HashMap<>();
    private final Map<String, JSONObject> shares = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, String> emailCodes = new HashMap<>();
    private final Map<String, String> liveTokens = new HashMap<>();
    private final Map<String, Long> onlineTimes = new HashMap<>();
    private final Random random = new Random();
    private long nextId = 1;

    public synchronized Account addAccount(String username, String password) {
        Account account = new Account();
        account.id = nextId++;
        account.username = username;
        account.password = password;
        accounts.put(username, account);
        return account;
    }

    public synchronized Account account(String username) {
        return accounts.get(username);
    }

    /** Adds a doorbell to an account as its owner; returns the device id. */
    public synchronized long addDevice(String username, String uid, String name) throws Exception {
        long id = nextId++;
        devices.put(id, new JSONObject().put("id", id).put("uid", uid).put("name", name).put("push", 1).put("img", ""));
        owners.put(id, accounts.get(username));
        return id;
    }

    /** Shares a doorbell with another account for a time span and a permission ("other" access). */
    public synchronized void share(String uid, String username, String permission, long start, long end) throws Exception {
        shares.put(uid + "/" + username, new JSONObject().put("per", permission).put("starttime", start).put("endtime", end));
    }

    public synchronized void addEvent(String uid, String type, String time) throws Exception {
        events.add(new JSONObject().put("id", nextId++).put("uid", uid).put("event_guid", UUID.randomUUID().toString())
                .put("type", type).put("time", time).put("img", ""));
    }

    /** The device reports itself online (seconds since 1970), as it does after it joined a Wi-Fi. */
    public synchronized void reportOnline(String uid, long seconds) {
        onlineTimes.put(uid, seconds);
    }

    public synchronized String emailCode(String email) {
        return emailCodes.get(email);
    }

    /** Whether the device with this uid accepts this live token. */
    public synchronized boolean isLiveTokenValid(String uid, String liveToken) {
        return liveToken != null && liveToken.equals(liveTokens.get(uid));
    }

    @Override
    protected synchronized Reply answer(String method, String path, Map<String, String> query, String token, String body)
            throws Exception {
        JSONObject data = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        switch (path) {
            case "/v1/api/user":
                if (data.getString("username").length() < 3) return message("name length error");
                if (data.getString("password").length() < 8) return message("password length error");
                if (accounts.containsKey(data.getString("username"))) return message("user exist");
                addAccount(data.getString("username"), data.getString("password"));
                return message("success");
            case "/v1/api/user/login":
                Account account = accounts.get(data.getString("username"));
                if (account == null || !account.password.equals(data.getString("password"))) {
                    return message("username or password error");
                }
                return login(account);
            case "/v1/api/user/weixin/app/login":
                if (data.optString("access_token").isEmpty() || data.optString("openid").isEmpty()) return message("error");
                Account wx = accounts.get("wx_" + data.getString("openid"));
                return login(wx != null ? wx : addAccount("wx_" + data.getString("openid"), data.getString("access_token")));
            case "/v1/api/device/online":
                JSONArray online = new JSONArray();
                Long seconds = onlineTimes.get(query.get("uid"));
                if (seconds != null) {
                    online.put(new JSONObject().put("online_id", nextId++).put("uuid", query.get("uid")).put("online_time", seconds)
                            .put("online_type", query.get("online_type")).put("actual_time", String.valueOf(seconds)));
                }
                return new Reply(200, online.toString());
            case "/v1/api/email/register":
                if (method.equals("GET")) {
                    emailCodes.put(query.get("email"), String.format(Locale.US, "%06d", random.nextInt(1000000)));
                    return message("success");
                }
                if (!data.getString("code").equals(emailCodes.get(data.getString("email")))) return message("code error");
                if (accounts.containsKey(data.getString("email"))) return message("user exist");
                emailCodes.remove(data.getString("email"));
                addAccount(data.getString("email"), data.getString("password"));
                return message("success");
        }
        Account user = tokens.get(token);
        if (user == null || System.currentTimeMillis() >= tokenEnds.get(token)) {
            return message("invalid token");
        }
        String[] parts = path.substring("/v1/api/user/".length()).split("/");
        if (path.equals("/v1/api/user/token") || path.equals("/v1/api/user/message/token")) {
            if (path.contains("message")) user.notifyPushToken = data.getString("push_token");
            else user.callPushToken = data.getString("push_token");
            return message("success");
        } else if (path.equals("/v1/api/user/device")) {
            if (method.equals("GET")) {
                JSONArray list = new JSONArray();
                for (Map.Entry<Long, JSONObject> entry : devices.entrySet()) {
                    if (owners.get(entry.getKey()) == user) list.put(entry.getValue());
                }
                return new Reply(200, list.toString());
            }
            String uid = data.getString("uid");
            if (!uid.matches("[0-9a-zA-Z]{20}")) return message("undefined uid");
            Long id = idOf(uid);
            if (id != null) return message(owners.get(id) == user ? "added to myself" : "added to other");
            long newId = nextId++;
            devices.put(newId, new JSONObject().put("id", newId).put("uid", uid).put("name", data.getString("name"))
                    .put("push", data.getInt("push")).put("img", ""));
            owners.put(newId, user);
            return message("success");
        } else if (parts.length == 4 && parts[1].equals("all") && parts[3].equals("token")) {
            Long id = idOf(parts[2]);
            JSONObject share = shares.get(parts[2] + "/" + user.username);
            if (id == null || (owners.get(id) != user && share == null)) return message("device id not exist");
            JSONObject answer = new JSONObject().put("message", "success").put("token", liveToken(parts[2]));
            if (owners.get(id) == user) return new Reply(200, answer.put("asc", "owner").toString());
            return new Reply(200, answer.put("asc", "other").put("per", share.getString("per"))
                    .put("starttime", share.getLong("starttime")).put("endtime", share.getLong("endtime")).toString());
        }
        long id = Long.parseLong(parts[1]);
        JSONObject device = devices.get(id);
        if (device == null || owners.get(id) != user) {
            return message("device id not exist");
        }
        if (parts.length == 3 && parts[2].equals("token")) {
            return new Reply(200, new JSONObject().put("token", liveToken(device.getString("uid"))).toString());
        } else if (parts.length == 3 && parts[2].equals("event_record")) {
            int page = Integer.parseInt(query.get("page")), number = Integer.parseInt(query.get("page_number"));
            JSONArray list = new JSONArray();
            for (JSONObject event : events) {
                if (event.getString("uid").equals(device.getString("uid"))) list.put(event);
            }
            JSONArray pageList = new JSONArray();
            for (int i = page * number; i < Math.min(list.length(), (page + 1) * number); i++) pageList.put(list.get(i));
            return new Reply(200, pageList.toString());
        } else if (method.equals("DELETE")) {
            devices.remove(id);
            owners.remove(id);
            return new Reply(200, "");
        } else if (method.equals("PUT")) {
            device.put("name", data.getString("name")).put("push", data.getInt("push"));
            return message("success");
        }
        return new Reply(200, new JSONArray().put(device).toString());
    }

    private Long idOf(String uid) throws Exception {
        for (Map.Entry<Long, JSONObject> entry : devices.entrySet()) {
            if (entry.getValue().getString("uid").equals(uid)) return entry.getKey();
        }
        return null;
    }

    private String liveToken(String uid) {
        return liveTokens.computeIfAbsent(uid, k -> UUID.randomUUID().toString().replace("-", ""));
    }

    private Reply login(Account account) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        tokenEnds.put(token, System.currentTimeMillis() + account.tokenLifetime);
        return new Reply(200, new JSONObject().put("id", account.id).put("token", token)
                .put("reflash_key", UUID.randomUUID().toString()).put("time", System.currentTimeMillis() / 1000).toString());
    }

    private static Reply message(String message) throws Exception {
        return new Reply(200, new JSONObject().put("message", message).toString());
    }
}
