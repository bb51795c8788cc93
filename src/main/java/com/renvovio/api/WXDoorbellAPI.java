/*
 * Wraps the doorbell server's REST endpoints for an Android app. Each public method starts an
 * AsyncTask: doInBackground builds and sends an Apache HttpClient request and returns the raw
 * reply body, and onPostExecute parses that JSON on the main thread and reports the outcome as a
 * broadcast limited to the app's own package. A lazily created singleton owns one HttpClient that
 * every request reuses. In most paths the broadcast carries a "message" extra holding the server's
 * own message text, "success" after a data reply parsed, or "error" when the reply is missing or
 * unparsable. Data-returning calls add value-object extras. Results reach callers only through
 * these broadcasts.
 */
package com.renvovio.api;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.renvovio.api.vo.DeviceInfo;
import com.renvovio.api.vo.EventInfo;
import com.renvovio.api.vo.LiveTokenVo;
import com.renvovio.api.vo.RegisterVo;
import com.renvovio.api.vo.UserLoginResponseVo;
import com.renvovio.iviewssample.App;
import com.renvovio.iviewssample.apconfig.OnlineVo;
import com.renvovio.libpush.PushManager;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXDoorbellAPI {
    /**
     * The host defaults to the given address unless the doorbell.server system property is set.
     * Every URL field below is concatenated from it once, when the class initializes, so the
     * property must be set before this class is first touched or it has no effect.
     */
    private static final String SERVER = System.getProperty("doorbell.server", "https://api.doorbell.example:6443");
     /**
      * Templates holding %d are filled with String.format from long or int ids, and those holding
      * %s from strings. The format happens in each method's execute arguments, so the request
      * always uses the template's value at call time.
      */
     public static String REGISTER_COUNT_URL = SERVER + "/v1/api/user";
    public static String USER_NAME_LOGIN_URL = SERVER + "/v1/api/user/login";
    /**
     * Device list (GET) and add device (POST) share this path, and only the HTTP method tells the
     * server which operation is meant.
     */
    public static String GET_DEVICE_LIST_URL = SERVER + "/v1/api/user/device";
    public static String ADD_DEVICE_URL = SERVER + "/v1/api/user/device";
    /**
     * Delete (DELETE), update (PUT) and device info (GET) share one path, for example id 42 gives
     * SERVER + "/v1/api/user/device/42".
     */
    public static String DELETE_DEVICE_URL = SERVER + "/v1/api/user/device/%d";
    public static String UPDATE_DEVICE_URL = SERVER + "/v1/api/user/device/%d";
    /**
     * Three placeholders, filled in order with device id, page and page size: id 7, page 2, number
     * 20 gives ".../device/7/event_record?page=2&page_number=20".
     */
    public static String GET_EVENT_LIST_URL = SERVER + "/v1/api/user/device/%d/event_record?page=%d&page_number=%d";
    public static String GET_DEVICE_INFO_URL = SERVER + "/v1/api/user/device/%d";
    public static String GET_DEVICE_TOKEN_URL = SERVER + "/v1/api/user/device/%d/token";
    public static String WX_LOGIN_URL = SERVER + "/v1/api/user/weixin/app/login";
    public static String BIND_CALL_PUSH_TOKEN_URL = SERVER + "/v1/api/user/token";
    public static String BIND_NOTIFY_PUSH_TOKEN_URL = SERVER + "/v1/api/user/message/token";
    /**
     * The single %s is the device uid, placed in the path between "all/" and "/token".
     */
    public static String GET_LIVE_TOKEN_URL = SERVER + "/v1/api/user/device/all/%s/token";
    /**
     * uid and online_type are inserted exactly as passed, without percent-encoding, so values
     * containing '&', '=' or spaces would change the query.
     */
    public static String GET_DEVICE_LAST_ONLINE_TIME_URL = SERVER + "/v1/api/device/online?uid=%s&online_type=%s";
    /**
     * Only the email is passed through Uri.encode before formatting; appname and language are
     * inserted as given.
     */
    public static String EMAIL_REGISTER_CODE_URL = SERVER + "/v1/api/email/register?email=%s&appname=%s&language=%s";
    public static String EMAIL_REGISTER_URL = SERVER + "/v1/api/email/register";

    /**
     * Singleton instance, created on the first getAPIInstance call and kept for the life of the
     * process.
     */
    private static WXDoorbellAPI api;

    /**
     * MESSAGE_ERROR is produced locally whenever the reply can't be read or parsed, and
     * MESSAGE_SUCCESS whenever a data reply parsed fully.
     */
    public static  final String MESSAGE_ERROR = "error";
    public static  final String MESSAGE_SUCCESS = "success";
    /**
     * The remaining message constants hold server message texts. Because server messages are
     * copied verbatim into the "message" extra, receivers can compare that extra against these
     * constants.
     */
    public static  final String MESSAGE_USER_PWD_ERROR = "username or password error";
    public static  final String MESSAGE_UID_EXIST = "uid exist";
    public static  final String MESSAGE_NAME_LENGTH_ERROR = "name length error";
    public static  final String MESSAGE_PWD_LENGTH_ERROR = "password length error";
    public static  final String MESSAGE_DEVICE_NOT_EXIST = "device id not exist";
    public static  final String MESSAGE_UNDEFINED_UID_ERROR = "undefined uid";
    public static  final String MESSAGE_INVALID_TOKEN = "invalid token";
    
    /**
     * Prefix used for both System.out output and android.util.Log tags.
     */
    private static String TAG = "WXDoorbellAPI >>>";
    
    /**
     * One client shared by every request, created on first need. Most methods create it on the
     * calling thread before starting their task. getDeviceLastOnlineTime, getLiveToken and the two
     * email methods create it inside doInBackground instead.
     */
    private HttpClient httpClient;
    //注册用户
    public  static final String ACTION_REGISTER_COUNT_RESPONSE = "com.renvovio.wxdoorbell.api.ACTION_REGISTER_COUNT_RESPONSE";
    /**
     * Each method broadcasts under its own action string, so a receiver must register an
     * IntentFilter for exactly the action of the call it waits on.
     */
    public  static final String ACTION_EMAIl_REGISTER_RESPONSE = "com.renvovio.wxdoorbell.api.ACTION_EMAIl_REGISTER_RESPONSE";
    //用户名登录
    public  static final String ACTION_USER_NAME_LOGIN_RESPONSE = "com.renvovio.wxdoorbell.api.ACTION_USER_NAME_LOGIN_RESPONSE";
    //用户设备列表
    public  static final String ACTION_GET_DEVICE_LIST_RESPONSE = "com.renvovio.wxdoorbell.api.ACTION_GET_DEVICE_LIST_RESPONSE";
    //添加设备
    public  static final String ACTION_ADD_DEVICE_RESPONSE = "com.renvovio.wxdoorbell.api.ACTION_ADD_DEVICE_RESPONSE";
    //更新设备
    public  static final String ACTION_UPDATE_DEVICE_RESPONSE = "com.renvovio.wxdoorbell.api.ACTION_UPDATE_DEVICE_RESPONSE";
    //删除设备
    public  static final String ACTION_DELETE_DEVICE_RESPONSE = "com.renvovio.wxdoorbell.api.ACTION_DELETE_DEVICE_RESPONSE";
    //事件列表
    public  static final String ACTION_GET_EVENT_LIST_RESPONSE = "com.renvovio.wxdoorbell.api.ACTION_GET_EVENT_LIST_RESPONSE";
    //设备相应的ID
    public  static final String ACTION_GET_DEVICE_INFO_RESPONSE = "com.renvovio.wxdoorbell.api.ACTION_GET_DEVICE_INFO_RESPONSE";
    /**
     * Broadcast by getDeviceToken, carrying the device token in a "token" extra on success.
     */
    public  static final String ACTION_GET_DEVICE_TOKEN_RESPONSE = "com.renvovio.wxdoorbell.api.ACTION_GET_DEVICE_TOKEN_RESPONSE";
    //微信登录
    public  static final String ACTION_WX_LOGIN_RESPONSE = "com.renvovio.wxdoorbell.api.ACTION_WX_LOGIN_RESPONSE";
    //绑定电话推送token
    public  static final String ACTION_BIND_CALL_PUSH_TOKEN_RESPONSE = "com.renvovio.wxdoorbell.api.ACTION_BIND_CALL_PUSH_TOKEN_RESPONSE";
    //绑定信息推送token
    public  static final String ACTION_BIND_NOTIFY_PUSH_TOKEN_RESPONSE = "com.renvovio.wxdoorbell.api.ACTION_BIND_NOTIFY_PUSH_TOKEN_RESPONSE";
    /**
     * Broadcast by getLiveToken, with a LiveTokenVo extra whenever the reply held a message field.
     */
    public  static final String ACTION_GET_LIVE_TOKEN_RESPONSE = "com.renvovio.wxdoorbell.api.ACTION_GET_LIVE_TOKEN_RESPONSE";
    /**
     * Broadcast by getDeviceLastOnlineTime, with an OnlineVo extra when the reply array has at
     * least one entry.
     */
    public  static final String ACTION_GET_DEVICE_LAST_ONLINE_TIME_RESPONSE = "com.renvovio.wxdoorbell.api.ACTION_GET_DEVICE_LAST_ONLINE_TIME_RESPONSE";
    /**
     * Broadcast by requestRegisterEmailCaptcha, carrying only the message extra.
     */
    public  static final String ACTION_EMAIL_REGISTER_CODE_RESPONSE = "com.renvovio.wxdoorbell.api.ACTION_EMAIL_REGISTER_CODE_RESPONSE";

    public static final String EN = "en";
    public static final String ZH = "zh";

    public static final String LANGUAGE_CN = "cn";
    public static final String LANGUAGE_EN = "en";

    /**
     * Lazy singleton accessor: the first call constructs the instance and later calls return that
     * same object. Construction does nothing else, because the HttpClient is created later by the
     * request methods.
     */
    public static WXDoorbellAPI getAPIInstance() {
        if (api == null) {
            api = new WXDoorbellAPI();
        }
        return api;
    }
    
    /**
     * Registers an account by POSTing to the user endpoint. The JSON body is exactly whatever
     * vo.toString() returns, so RegisterVo's toString defines the wire format. Broadcasts
     * ACTION_REGISTER_COUNT_RESPONSE with the server's message, or "error".
     */
    public void registerCount(final RegisterVo vo){
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        // The generic types are Params=String, Progress=String (never published) and
        // Result=String. The raw reply text is handed from the background thread to onPostExecute
        // on the main thread.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // params[0] is the URL and params[1] the body, matching the array passed to
                // execute below.
                String url = params[0];
                String result = "";
                String data = params[1];
                System.out.println(TAG + "registerCount URL=" + url);
                HttpPost request = new HttpPost(url);
                request.setHeader("Accept", "Accept text/html,application/xhtml+xml,application/xml,application/json;q=0.9,*/*;q=0.8");
                request.setHeader("Content-Type", "application/json");
                System.out.println(TAG + "registerCount DATA=" + data);
                StringEntity se = null;
                try {
                    // UTF-8 is a charset every Java platform must support, so this catch is not
                    // expected to run. If it did, a null entity would be set and the POST would go
                    // out without a body.
                    se = new StringEntity(data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                request.setEntity(se);
                try {
                    // On any IOException, result stays "", and the JSON parse in onPostExecute
                    // then fails, which turns a network failure into MESSAGE_ERROR.
                    HttpResponse response = httpClient.execute(request);
                    result = EntityUtils.toString(response.getEntity());
                } catch (IOException e) {
                    System.out.println(TAG + "registerCount 打开链接失败");
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                Intent intent = new Intent(ACTION_REGISTER_COUNT_RESPONSE);
                // Restricting the intent to this app's package keeps the broadcast from reaching
                // receivers in other apps.
                intent.setPackage(App.getInstance().getPackageName());
                Log.d(TAG, "registerCount onPostExecute: " + result);

                try {
                    // The parse and the message lookup share one try. An empty body, non-JSON text
                    // or JSON without a "message" key all take the catch path and broadcast
                    // "error".
                    JSONObject object = new JSONObject(result);
                    String message = object.getString("message");
                    intent.putExtra("message",message);
                    App.getInstance().sendBroadcast(intent);
                } catch (JSONException e) {
                    intent.putExtra("message",MESSAGE_ERROR);
                    App.getInstance().sendBroadcast(intent);
                    e.printStackTrace();
                }


                super.onPostExecute(result);
            }
        }.execute(new String[]{REGISTER_COUNT_URL,vo.toString()});
    }
    
    /**
     * Logs in with a username and password. The credentials travel in the POST body as
     * {"username":…, "password":…}. Broadcasts ACTION_USER_NAME_LOGIN_RESPONSE with a
     * UserLoginResponseVo on success.
     */
    public void userNameLogin(String userName,String password){
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String url = params[0];
                String result = "";
                // These locals shadow the method parameters; the values come from the execute
                // array, params[1] and params[2].
                String userName = params[1];
                String password = params[2];
                System.out.println(TAG + "registerCount URL=" + url);
                HttpPost request = new HttpPost(url);
                request.setHeader("Accept", "Accept text/html,application/xhtml+xml,application/xml,application/json;q=0.9,*/*;q=0.8");
                request.setHeader("Content-Type", "application/json");
                System.out.println(TAG + "userNameLogin userName=" + userName);
                JSONObject data = new JSONObject();
                try {
                    data.put("username",userName);
                    data.put("password",password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StringEntity se = null;
                try {
                    se = new StringEntity(data.toString(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                request.setEntity(se);
                try {
                    HttpResponse response = httpClient.execute(request);
                    result = EntityUtils.toString(response.getEntity());
                } catch (IOException e) {
                    System.out.println(TAG + "registerCount 打开链接失败");
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                Intent intent = new Intent(ACTION_USER_NAME_LOGIN_RESPONSE);
                intent.setPackage(App.getInstance().getPackageName());
                Log.d(TAG, "userNameLogin onPostExecute: " + result);
                // Parsing is split into two stages. A reply that isn't a JSON object sets "error"
                // and leaves object null, so the second stage is skipped but the broadcast still
                // goes out.
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                } catch (JSONException e) {
                    intent.putExtra("message",MESSAGE_ERROR);
                    e.printStackTrace();
                }
                if (object != null){
                    try {
                        // Success requires all four fields: id, token, reflash_key (read under
                        // that exact key) and time. If any is missing or has the wrong type, the
                        // catch below falls back to the reply's "message".
                        long id = object.getLong("id");
                        String token = object.getString("token");
                        String refresh_key = object.getString("reflash_key");
                        long time = object.getLong("time");
                        UserLoginResponseVo userLoginResponseVo = new UserLoginResponseVo(id,token,refresh_key,time);
                        intent.putExtra("message",MESSAGE_SUCCESS);
                        intent.putExtra("UserLoginResponseVo",userLoginResponseVo);
                    } catch (JSONException e) {
                        // Fallback for an error-shaped reply such as {"message":"username or
                        // password error"}, whose text is forwarded as is. If even "message" is
                        // missing, the result is "error".
                        try {
                            String message = object.getString("message");
                            intent.putExtra("message",message);
                        } catch (JSONException je) {
                            intent.putExtra("message",MESSAGE_ERROR);
                            je.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
                // Sent once, after whichever branch set the extras, so each call yields exactly
                // one ACTION_USER_NAME_LOGIN_RESPONSE broadcast.
                App.getInstance().sendBroadcast(intent);
                super.onPostExecute(result);
            }
        }.execute(new String[]{USER_NAME_LOGIN_URL,userName,password});
    }
    
    /**
     * Fetches the devices bound to the account identified by token. Broadcasts
     * ACTION_GET_DEVICE_LIST_RESPONSE with a List<DeviceInfo> under "DeviceInfo" on success.
     */
    public void getDeviceList(String token){
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String url = params[0];
                String result = "";
                String token = params[1];
                HttpGet request = new HttpGet(url);
                request.setHeader("Accept", "Accept text/html,application/xhtml+xml,application/xml,application/json;q=0.9,*/*;q=0.8");
                request.setHeader("Content-Type", "application/json");
                // The session token travels in a custom "Token" header rather than in the URL or
                // body. The same pattern is used by the other device calls.
                request.setHeader("Token", token);
                System.out.println(TAG + "getDeviceList URL=" + url);
                try {
                    HttpResponse response = httpClient.execute(request);
                    result = EntityUtils.toString(response.getEntity());
                } catch (IOException e) {
                    System.out.println(TAG + "getDeviceList 打开链接失败");
                    e.printStackTrace();
                }
                return result;
            }
    
            @Override
            protected void onPostExecute(String result) {
                Intent intent = new Intent(ACTION_GET_DEVICE_LIST_RESPONSE);
                intent.setPackage(App.getInstance().getPackageName());
                Log.d(TAG, "getDeviceList onPostExecute: " + result);
                try {
                    // A successful reply is a JSON array of device objects. "[]" gives success
                    // with an empty list. A reply like {"message":"invalid token"} makes this
                    // constructor throw, and the catch below forwards "invalid token".
                    JSONArray arrayData = new JSONArray(result);
                    List<DeviceInfo> deviceList = new ArrayList<>();
                    for (int i = 0 ; i < arrayData.length();i++){
                        JSONObject data = (JSONObject)arrayData.get(i);
                        long id = data.getLong("id");
                        String uid = data.getString("uid");
                        String name = data.getString("name");
                        int push = data.getInt("push");
                        String img = data.getString("img");
                        // Each entry must carry id, uid, name, push and img. One missing field
                        // aborts the whole list through the catch below.
                        deviceList.add(new DeviceInfo(id,uid,name,push,img));
                    }
                    intent.putExtra("message",MESSAGE_SUCCESS);
                    // ArrayList implements Serializable, so the cast succeeds and the list travels
                    // as a serializable extra.
                    intent.putExtra("DeviceInfo",(Serializable) deviceList);
                    
                } catch (JSONException e) {
                    // Reparses the same text as an object to recover a server message. For a valid
                    // array whose element lacked a field, this reparse also fails, so the receiver
                    // gets "error".
                    try {
                        JSONObject object = new JSONObject(result);
                        String message = object.getString("message");
                        intent.putExtra("message",message);
                    } catch (JSONException je) {
                        intent.putExtra("message",MESSAGE_ERROR);
                        je.printStackTrace();
                    }
                    e.printStackTrace();
                }

                App.getInstance().sendBroadcast(intent);
                super.onPostExecute(result);
            }
        }.execute(new String[]{GET_DEVICE_LIST_URL,token});
    }
    
    /**
     * Adds a device with a uid, display name and push flag, POSTing them as JSON. Broadcasts
     * ACTION_ADD_DEVICE_RESPONSE with only the server's message text.
     */
    public void addDevice(String token,String uid,String name,int push){
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String url = params[0];
                String result = "";
                String token = params[1];
                // uid and name arrive through params. push is an int, so it is read straight from
                // the enclosing method's parameter captured by the anonymous class.
                String uid = params[2];
                String name = params[3];
                HttpPost request = new HttpPost(url);
                request.setHeader("Accept", "Accept text/html,application/xhtml+xml,application/xml,application/json;q=0.9,*/*;q=0.8");
                request.setHeader("Content-Type", "application/json");
                request.setHeader("Token",token);
                JSONObject data = new JSONObject();
                try {
                    data.put("uid",uid);
                    data.put("name",name);
                    data.put("push",push);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StringEntity se = null;
                try {
                    se = new StringEntity(data.toString(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                request.setEntity(se);
                try {
                    HttpResponse response = httpClient.execute(request);
                    result = EntityUtils.toString(response.getEntity());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                Intent intent = new Intent(ACTION_ADD_DEVICE_RESPONSE);
                intent.setPackage(App.getInstance().getPackageName());
                Log.d(TAG, "addDevice onPostExecute: " + result);
                // Starts as "error" and is replaced only when the reply parses and has a
                // "message", so network failures and malformed replies both report "error".
                String message = MESSAGE_ERROR;
                try {
                    JSONObject object = new JSONObject(result);
                    message = object.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("message",message);
                System.out.println(TAG + " " + message);
                App.getInstance().sendBroadcast(intent);
                super.onPostExecute(result);
            }
        }.execute(new String[]{ADD_DEVICE_URL,token,uid,name});
    }
    
    /**
     * Deletes the device with the given id. Unlike the other calls, doInBackground returns three
     * kinds of result, and onPostExecute maps each one to a message.
     */
    public void deleteDevice(String token,long id){
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String url = params[0];
                String result = "";
                String token = params[1];
                System.out.println(TAG + "deleteDevice URL=" + url);
                HttpDelete request = new HttpDelete(url);
                request.setHeader("Accept", "Accept text/html,application/xhtml+xml,application/xml,application/json;q=0.9,*/*;q=0.8");
                request.setHeader("Content-Type", "application/json");
                request.setHeader("Token", token);
                try {
                    HttpResponse response = httpClient.execute(request);
                    StatusLine statusLine = response.getStatusLine();
                    int code = statusLine.getStatusCode();
                    Log.d(TAG, "doInBackground: code=" + statusLine.getStatusCode());
                    // Any exception while reading the body, including a reply with no entity, is
                    // swallowed and leaves result as "". The status check below then decides what
                    // "" means.
                    try {
                        result = EntityUtils.toString(response.getEntity());
                    }catch (Exception ex){
                        Log.e(TAG, "doInBackground: no string" );
                    }
                    // An empty body counts as success only for 2xx codes. For example, 204 with no
                    // body keeps "" and reports success, while 404 with no body becomes null and
                    // reports "error". A non-empty body is always kept for parsing.
                    if (code / 100 != 2 && TextUtils.isEmpty(result)) result = null;
                } catch (IOException e) {
                    System.out.println(TAG + "deleteDevice 打开链接失败");
                    e.printStackTrace();
                    // A network failure is reported as null, so onPostExecute can tell it apart
                    // from an empty success body.
                    result = null;
                }
                return result;
            }
    
            @Override
            protected void onPostExecute(String result) {
                Intent intent = new Intent(ACTION_DELETE_DEVICE_RESPONSE);
                intent.setPackage(App.getInstance().getPackageName());
                Log.d(TAG, "deleteDevice onPostExecute: " + result);
                // null means the request failed or was non-2xx with no body, and maps to "error".
                // "" means a 2xx with no body and maps to "success". Any other text is parsed for
                // the server's "message".
                if (result == null){
                    intent.putExtra("message",MESSAGE_ERROR);
                }else if (TextUtils.isEmpty(result)){
                    intent.putExtra("message",MESSAGE_SUCCESS);
                }else {
                    try {
                        JSONObject object = new JSONObject(result);
                        String message = object.getString("message");
                        intent.putExtra("message",message);
                    } catch (JSONException e) {
                        intent.putExtra("message",MESSAGE_ERROR);
                        e.printStackTrace();
                    }
                }
                App.getInstance().sendBroadcast(intent);
                super.onPostExecute(result);
            }
        }.execute(new String[]{String.format(DELETE_DEVICE_URL,id),token});
    }
    
    /**
     * Renames a device and sets its push flag through an HTTP PUT to the device's URL. Broadcasts
     * ACTION_UPDATE_DEVICE_RESPONSE with the server's message.
     */
    public void updateDevice(String token,long id,String name,int push){
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String url = params[0];
                String result = "";
                String token = params[1];
                System.out.println(TAG + "updateDevice URL=" + url);
                HttpPut request = new HttpPut(url);
                request.setHeader("Accept", "Accept text/html,application/xhtml+xml,application/xml,application/json;q=0.9,*/*;q=0.8");
                request.setHeader("Content-Type", "application/json");
                request.setHeader("Token", token);
                JSONObject data = new JSONObject();
                try {
                    // name and push are not in the execute array. They are read from the enclosing
                    // method's parameters, captured by the anonymous task.
                    data.put("name",name);
                    data.put("push",push);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StringEntity se = null;
                try {
                    se = new StringEntity(data.toString(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                request.setEntity(se);
                try {
                    HttpResponse response = httpClient.execute(request);
                    StatusLine statusLine = response.getStatusLine();
                    int code = statusLine.getStatusCode();
                    Log.d(TAG, "doInBackground: code=" + statusLine.getStatusCode());
                    // The body is read whatever the status code is, so a server error reply with a
                    // JSON message still reaches the receiver as that message.
                    result = EntityUtils.toString(response.getEntity());
                } catch (IOException e) {
                    System.out.println(TAG + "updateDevice 打开链接失败");
                    e.printStackTrace();
                }
                return result;
            }
    
            @Override
            protected void onPostExecute(String result) {
                Intent intent = new Intent(ACTION_UPDATE_DEVICE_RESPONSE);
                intent.setPackage(App.getInstance().getPackageName());
                Log.d(TAG, "updateDevice onPostExecute: " + result);
                // A successful update must still return a JSON object with "message". An empty
                // body, which is accepted in deleteDevice, is reported here as "error".
                try {
                    JSONObject object = new JSONObject(result);
                    String message = object.getString("message");
                    intent.putExtra("message",message);
                } catch (JSONException e) {
                    intent.putExtra("message",MESSAGE_ERROR);
                    e.printStackTrace();
                }
                App.getInstance().sendBroadcast(intent);

                super.onPostExecute(result);
            }
        }.execute(new String[]{String.format(UPDATE_DEVICE_URL,id),token});
    }
    
    /**
     * Fetches one page of event records for a device. page and number become the page and
     * page_number query values. Broadcasts ACTION_GET_EVENT_LIST_RESPONSE with a List<EventInfo>
     * under "EventInfo" on success.
     */
    public void getEventList(String token,long id, int page, int number){
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String url = params[0];
                String result = "";
                String token = params[1];
                System.out.println(TAG + "getEventList URL=" + url);
                HttpGet request = new HttpGet(url);
                request.setHeader("Accept", "Accept text/html,application/xhtml+xml,application/xml,application/json;q=0.9,*/*;q=0.8");
                request.setHeader("Content-Type", "application/json");
                request.setHeader("Token", token);
                try {
                    HttpResponse response = httpClient.execute(request);
                    StatusLine statusLine = response.getStatusLine();
                    int code = statusLine.getStatusCode();
                    Log.d(TAG, "doInBackground: code=" + statusLine.getStatusCode());
                    result = EntityUtils.toString(response.getEntity());
                } catch (IOException e) {
                    System.out.println(TAG + "getEventList 打开链接失败");
                    e.printStackTrace();
                }
                return result;
            }
    
            @Override
            protected void onPostExecute(String result) {
                Intent intent = new Intent(ACTION_GET_EVENT_LIST_RESPONSE);
                intent.setPackage(App.getInstance().getPackageName());
                Log.d(TAG, "getEventList onPostExecute: " + result);
                JSONArray eventListData = null;
                try {
                    // If the reply isn't an array, eventListData stays null, the catch sets the
                    // message from the object form or "error", and the list stage below is
                    // skipped.
                    eventListData = new JSONArray(result);
                } catch (JSONException e) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String message = object.getString("message");
                        intent.putExtra("message",message);
                    } catch (JSONException je) {
                        intent.putExtra("message",MESSAGE_ERROR);
                        je.printStackTrace();
                    }
                    e.printStackTrace();
                }
                // Runs only for an array reply. Here a malformed element maps straight to "error",
                // without trying the message fallback.
                if (eventListData != null){
                    List<EventInfo> eventInfoList = new ArrayList<>();
                    try {
                        for (int i = 0 ; i < eventListData.length();i++){
                            JSONObject object = (JSONObject) eventListData.get(i);
                            long id = object.getLong("id");
                            String uid = object.getString("uid");
                            // Fields are read as the server names them. type and time are kept as
                            // strings exactly as sent; no parsing happens here.
                            String event_guid = object.getString("event_guid");
                            String type = object.getString("type");
                            String time = object.getString("time");
                            String img = object.getString("img");
                            EventInfo eventInfo = new EventInfo(id, uid, event_guid, type, time, img);
                            eventInfoList.add(eventInfo);
                        }
                        intent.putExtra("message",MESSAGE_SUCCESS);
                        intent.putExtra("EventInfo",(Serializable) eventInfoList);
                    } catch (JSONException e) {
                        intent.putExtra("message",MESSAGE_ERROR);
                        e.printStackTrace();
                    }
                }
                App.getInstance().sendBroadcast(intent);
                super.onPostExecute(result);
            }
        }.execute(new String[]{String.format(GET_EVENT_LIST_URL,id,page,number),token});
    }
    
    /**
     * Fetches a single device by id. The reply is still expected as a JSON array and delivered as
     * a List<DeviceInfo> under "DeviceInfo", the same extra name getDeviceList uses, but under
     * ACTION_GET_DEVICE_INFO_RESPONSE.
     */
    public void getDeviceById(String token,long id){
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String url = params[0];
                String result = "";
                String token = params[1];
                System.out.println(TAG + "getDeviceById URL=" + url);
                HttpGet request = new HttpGet(url);
                request.setHeader("Accept", "Accept text/html,application/xhtml+xml,application/xml,application/json;q=0.9,*/*;q=0.8");
                request.setHeader("Content-Type", "application/json,text/html; charset=utf-8");
                request.setHeader("Token", token);
                try {
                    HttpResponse response = httpClient.execute(request);
                    StatusLine statusLine = response.getStatusLine();
                    int code = statusLine.getStatusCode();
                    Log.d(TAG, "doInBackground: code=" + statusLine.getStatusCode());
                    result = EntityUtils.toString(response.getEntity());
                } catch (IOException e) {
                    System.out.println(TAG + "getDeviceById 打开链接失败");
                    e.printStackTrace();
                }
                return result;
            }
    
            @Override
            protected void onPostExecute(String result) {
                Intent intent = new Intent(ACTION_GET_DEVICE_INFO_RESPONSE);
                intent.setPackage(App.getInstance().getPackageName());
                Log.d(TAG, "getDeviceById onPostExecute: " + result);
                try {
                    // A single JSON object reply, such as an error object, fails here. This method
                    // has no message fallback, so any non-array reply reports "error".
                    JSONArray arrayData = new JSONArray(result);
                    List<DeviceInfo> deviceList = new ArrayList<>();
                    for (int i = 0 ; i < arrayData.length();i++){
                        JSONObject data = (JSONObject)arrayData.get(i);
                        long id = data.getLong("id");
                        String uid = data.getString("uid");
                        String name = data.getString("name");
                        int push = data.getInt("push");
                        String img = data.getString("img");
                        DeviceInfo deviceInfo = new DeviceInfo(id, uid, name, push, img);
                        deviceList.add(deviceInfo);
                    }
                    intent.putExtra("message",MESSAGE_SUCCESS);
                    intent.putExtra("DeviceInfo",(Serializable) deviceList);
                } catch (JSONException e) {
                    intent.putExtra("message",MESSAGE_ERROR);
                    e.printStackTrace();
                }
                App.getInstance().sendBroadcast(intent);

                super.onPostExecute(result);
            }
        }.execute(new String[]{String.format(GET_DEVICE_INFO_URL,id),token});
    }
    /**
     * Requests a token for a device. Broadcasts ACTION_GET_DEVICE_TOKEN_RESPONSE with "token" set
     * on success.
     */
    public void getDeviceToken(String token,long id){
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String url = params[0];
                String result = "";
                String token = params[1];
                System.out.println(TAG + "getDeviceToken URL=" + url);
                HttpGet request = new HttpGet(url);
                request.setHeader("Accept", "Accept text/html,application/xhtml+xml,application/xml,application/json;q=0.9,*/*;q=0.8");
                request.setHeader("Content-Type", "application/json,text/html; charset=utf-8");
                request.setHeader("Token", token);
                try {
                    HttpResponse response = httpClient.execute(request);
                    StatusLine statusLine = response.getStatusLine();
                    int code = statusLine.getStatusCode();
                    Log.d(TAG, "doInBackground: code=" + statusLine.getStatusCode());
                    // The body is read only for status 200. Any other status leaves result "",
                    // which onPostExecute reports as "error", so server error messages are not
                    // forwarded here.
                    if (code == HttpURLConnection.HTTP_OK){
                        result = EntityUtils.toString(response.getEntity());
                    }
                } catch (IOException e) {
                    System.out.println(TAG + "getDeviceToken 打开链接失败");
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                Intent intent = new Intent(ACTION_GET_DEVICE_TOKEN_RESPONSE);
                intent.setPackage(App.getInstance().getPackageName());
                Log.d(TAG, "getDeviceToken onPostExecute: " + result);
                // An empty result covers both network failure and non-200 status. A 200 reply
                // without a "token" key fails in the catch below and also reports "error".
                if (TextUtils.isEmpty(result)){
                    intent.putExtra("message",MESSAGE_ERROR);
                }else {
                    try {
                        JSONObject object = new JSONObject(result);
                        String live_token = object.getString("token");
                        intent.putExtra("message",MESSAGE_SUCCESS);
                        intent.putExtra("token",live_token);
                    } catch (JSONException je) {
                        intent.putExtra("message",MESSAGE_ERROR);
                        je.printStackTrace();
                    }
                }
                App.getInstance().sendBroadcast(intent);
                super.onPostExecute(result);
            }
        }.execute(new String[]{String.format(GET_DEVICE_TOKEN_URL,id),token});
    }
    
     /**
      * Logs in with an access token and openid obtained elsewhere. Success yields a
      * UserLoginResponseVo under ACTION_WX_LOGIN_RESPONSE, parsed the same way as userNameLogin.
      */
     public void wxLogin(String token,String openid){
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String url = params[0];
                String result = "";
                String token = params[1];
                String openid = params[2];
                System.out.println(TAG + "getDeviceToken URL=" + url);
                HttpPost request = new HttpPost(url);
                request.setHeader("Accept", "Accept text/html,application/xhtml+xml,application/xml,application/json;q=0.9,*/*;q=0.8");
                // No Token header is sent. The credentials travel only in the JSON body as
                // access_token and openid.
                request.setHeader("Content-Type", "application/json,text/html; charset=utf-8");
    
                JSONObject data = new JSONObject();
                try {
                    data.put("access_token",token);
                    data.put("openid",openid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StringEntity se = null;
                try {
                    se = new StringEntity(data.toString(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                request.setEntity(se);
                try {
                    HttpResponse response = httpClient.execute(request);
                    StatusLine statusLine = response.getStatusLine();
                    int code = statusLine.getStatusCode();
                    Log.d(TAG, "doInBackground: code=" + statusLine.getStatusCode());
                    // As in getDeviceToken, only a 200 reply body is kept. Otherwise result stays
                    // "" and the object parse below fails.
                    if (code == HttpURLConnection.HTTP_OK){
                        result = EntityUtils.toString(response.getEntity());
                    }
                } catch (IOException e) {
                    System.out.println(TAG + "getDeviceToken 打开链接失败");
                    e.printStackTrace();
                }
                return result;
            }
    
            @Override
            protected void onPostExecute(String result) {
                Intent intent = new Intent(ACTION_WX_LOGIN_RESPONSE);
                intent.setPackage(App.getInstance().getPackageName());
                Log.d(TAG, "userNameLogin onPostExecute: " + result);
                JSONObject object = null;
                try {
                    // With a non-200 or failed request, result is "", so this parse throws and
                    // "error" is sent with object left null.
                    object = new JSONObject(result);
                } catch (JSONException e) {
                    intent.putExtra("message",MESSAGE_ERROR);
                    e.printStackTrace();
                }
                if (object != null){
                    try {
                        // Same four required fields as the username login: id, token, reflash_key
                        // and time. If any is missing, the code falls back to "message", then to
                        // "error".
                        long id = object.getLong("id");
                        String token = object.getString("token");
                        String refresh_key = object.getString("reflash_key");
                        long time = object.getLong("time");
                        UserLoginResponseVo userLoginResponseVo = new UserLoginResponseVo(id,token,refresh_key,time);
                        intent.putExtra("message",MESSAGE_SUCCESS);
                        intent.putExtra("UserLoginResponseVo",userLoginResponseVo);
                    } catch (JSONException e) {
                        try {
                            String message = object.getString("message");
                            intent.putExtra("message",message);
                        } catch (JSONException je) {
                            intent.putExtra("message",MESSAGE_ERROR);
                            je.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
                App.getInstance().sendBroadcast(intent);
                super.onPostExecute(result);
            }
        }.execute(new String[]{WX_LOGIN_URL,token,openid});
    }
    
    /**
     * Registers a push token for incoming calls with the server. If http_token or push_token is
     * null or empty, the method returns without any request and without any broadcast, so a
     * receiver waiting on ACTION_BIND_CALL_PUSH_TOKEN_RESPONSE hears nothing.
     */
    public void bindCallPushToken(String http_token,String push_token,String os_token){
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        // locale and os are computed on the calling thread, before the empty-token checks, and
        // passed to the task as params[3] and params[4].
        String locale = Utils.getLocalLanguage(App.getInstance());
        String os = Utils.getBrand();
        if (TextUtils.isEmpty(http_token)) return;
        if (TextUtils.isEmpty(push_token)) return;
        
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String url = params[0];
                String result = "";
                String token = params[1];
                String push_token = params[2];
                String locale =  params[3];
                String os =  params[4];
                String osToken =  params[5];
    
                // The push platform is queried on the background thread, when the request is
                // built, rather than when the method is called.
                String push_platform = PushManager.getPushPlatform();
                HttpPost request = new HttpPost(url);
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-Type", "application/json");
                request.setHeader("Token", token);
    
                JSONObject data = new JSONObject();
                try {
                    data.put("push_token",push_token);
                    data.put("push_platform",push_platform);
                    data.put("language",locale);
                    // With org.json, putting a null value removes the key, so a null os_token is
                    // left out of the body rather than sent as null.
                    data.put("os_token",osToken);
                    data.put("os",os);
                    // The app's package name is sent as bundleid next to the push fields.
                    data.put("bundleid",App.getInstance().getPackageName());
                } catch (JSONException e) {
                    Log.e(TAG, "bindCallPushToken: JSONException" );
                    e.printStackTrace();
                }
                System.out.println(TAG + "bindCallPushToken: data= " + data.toString());
                StringEntity se = null;
                try {
                    se = new StringEntity(data.toString(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "bindCallPushToken: UnsupportedEncodingException" );
                    e.printStackTrace();
                }
                request.setEntity(se);
                try {
                    HttpResponse response = httpClient.execute(request);
                    StatusLine statusLine = response.getStatusLine();
                    int code = statusLine.getStatusCode();
                    Log.d(TAG, "doInBackground: code=" + statusLine.getStatusCode());
                    // A reply with no entity leaves result "", which onPostExecute reports as
                    // "error" even if the status was 2xx.
                    if(response.getEntity() != null) {
                        result = EntityUtils.toString(response.getEntity());
                    }
                } catch (IOException e) {
                    System.out.println(TAG + "bindCallPushToken 打开链接失败");
                    e.printStackTrace();
                }
                return result;
            }
    
            @Override
            protected void onPostExecute(String result) {
                Intent intent = new Intent(ACTION_BIND_CALL_PUSH_TOKEN_RESPONSE);
                intent.setPackage(App.getInstance().getPackageName());
                // Defaults to "error" and is replaced only by a parsed "message". Network failure,
                // an empty body and a non-JSON body all keep the default.
                String message = MESSAGE_ERROR;
                try {
                    JSONObject object = new JSONObject(result);
                    message = object.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("message",message);
                System.out.println(TAG + "ACTION_BIND_CALL_PUSH_TOKEN_RESPONSE onPostExecute: " + result);
                App.getInstance().sendBroadcast(intent);
                super.onPostExecute(result);
            }
        }.execute(new String[]{BIND_CALL_PUSH_TOKEN_URL,http_token,push_token,locale,os,os_token});
    }
    
    /**
     * Same flow as bindCallPushToken, but it targets the message-token endpoint and broadcasts
     * ACTION_BIND_NOTIFY_PUSH_TOKEN_RESPONSE. Empty http_token or push_token again returns
     * silently with no broadcast.
     */
    public void bindNotifyPushToken(String http_token,String push_token,String os_token){
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        String locale = Utils.getLocalLanguage(App.getInstance());
        String os = Utils.getBrand();
        if (TextUtils.isEmpty(http_token)) return;
        if (TextUtils.isEmpty(push_token)) return;
    
    
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = "";
                String url = params[0];
                String token = params[1];
                String push_token = params[2];
                String locale =  params[3];
                String os =  params[4];
                String osToken =  params[5];
    
                HttpPost request = new HttpPost(url);
                // Read at request time on the background thread; the value travels as
                // push_platform next to the token.
                String push_platform = PushManager.getPushPlatform();
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-Type", "application/json");
                request.setHeader("Token", token);
    
                JSONObject data = new JSONObject();
                try {
                    data.put("push_token",push_token);
                    data.put("push_platform",push_platform);
                    data.put("language",locale);
                    data.put("os_token",osToken);
                    data.put("os",os);
                    data.put("bundleid",App.getInstance().getPackageName());
                } catch (JSONException e) {
                    Log.e(TAG, "bindNotifyPushToken: JSONException" );
                    e.printStackTrace();
                }
                System.out.println(TAG + "bindNotifyPushToken: data= " + data.toString());
                StringEntity se = null;
                try {
                    se = new StringEntity(data.toString(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "bindNotifyPushToken: UnsupportedEncodingException" );
                    e.printStackTrace();
                }
                request.setEntity(se);
                try {
                    HttpResponse response = httpClient.execute(request);
                    StatusLine statusLine = response.getStatusLine();
                    int code = statusLine.getStatusCode();
                    Log.d(TAG, "doInBackground: code=" + statusLine.getStatusCode());
                    if(response.getEntity() != null) {
                        result = EntityUtils.toString(response.getEntity());
                    }
                } catch (IOException e) {
                    System.out.println(TAG + "bindNotifyPushToken 打开链接失败");
                    e.printStackTrace();
                }
                return result;
            }
        
            @Override
            protected void onPostExecute(String result) {
                Intent intent = new Intent(ACTION_BIND_NOTIFY_PUSH_TOKEN_RESPONSE);
                intent.setPackage(App.getInstance().getPackageName());
                String message = MESSAGE_ERROR;
                try {
                    JSONObject object = new JSONObject(result);
                    message = object.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("message",message);
                System.out.println(TAG + "ACTION_BIND_NOTIFY_PUSH_TOKEN_RESPONSE onPostExecute: " + result);
                App.getInstance().sendBroadcast(intent);
                super.onPostExecute(result);
            }
        }.execute(new String[]{BIND_NOTIFY_PUSH_TOKEN_URL,http_token,push_token,locale,os,os_token});
    }
    
    /**
     * Asks when a device, identified by uid and online type, was last online. The request carries
     * no Token header. Broadcasts ACTION_GET_DEVICE_LAST_ONLINE_TIME_RESPONSE with an OnlineVo
     * under "OnlineVo" on success.
     */
    public void getDeviceLastOnlineTime(String uid,String type){
        new AsyncTask<String, String, String>(){
            @Override
            protected String doInBackground(String... params) {
                String result = "";
                String url = params[0];
                // Here the shared client is created on the background thread, the first time any
                // request in this group needs it.
                if (httpClient == null){
                    httpClient = new DefaultHttpClient();
                }
                HttpGet request = new HttpGet(url);
                request.setHeader("accept", "application/json");
                request.setHeader("content-type", "application/json");
                try {
                    HttpResponse response = httpClient.execute(request);
                    if(response.getEntity() != null) {
                        result = EntityUtils.toString(response.getEntity());
                    }
                } catch (IOException e) {
                    Log.e(TAG, "getDeviceLastOnlineTime error: " + url );
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.d(TAG, "getDeviceLastOnlineTime: " + s);
                Intent intent = new Intent(ACTION_GET_DEVICE_LAST_ONLINE_TIME_RESPONSE);
                intent.setPackage(App.getInstance().getPackageName());
                try {
                    // Only the first array element is used; any further entries are ignored. For
                    // example, [{"online_id":5,…},{…}] yields the values from online_id 5.
                    JSONArray arrayData = new JSONArray(s);
                    int length = arrayData.length();
                    // An empty array "[]" skips this block, so the broadcast goes out with neither
                    // "OnlineVo" nor a "message" extra. Receivers reading "message" then get null.
                    if (length > 0){
                        JSONObject object = arrayData.getJSONObject(0);
                        long online_id = object.getLong("online_id");
                        String uuid = object.getString("uuid");
                        long online_time = object.getLong("online_time");
                        String online_type = object.getString("online_type");
                        // online_time is read as a number while actual_time stays a string exactly
                        // as the server sent it.
                        String actual_time = object.getString("actual_time");
                        OnlineVo onlineVo = new OnlineVo(online_id, uuid, online_time, online_type, actual_time);

                        intent.putExtra("OnlineVo",onlineVo);
                        intent.putExtra("message",MESSAGE_SUCCESS);
                    }
                } catch (JSONException e) {
                    // As in getDeviceList, a non-array reply is reparsed as an object to forward
                    // its "message". If that fails too, the result is "error".
                    try {
                        JSONObject object = new JSONObject(s);
                        String message = object.getString("message");
                        intent.putExtra("message",message);
                    } catch (JSONException je) {
                        intent.putExtra("message",MESSAGE_ERROR);
                        je.printStackTrace();
                    }
                    e.printStackTrace();
                }

                App.getInstance().sendBroadcast(intent);
            }
        }.execute(new String[]{String.format(GET_DEVICE_LAST_ONLINE_TIME_URL,uid,type)});
    }
    
    /**
     * Requests a live-view token for a device uid, passing http_token in a "token" header; HTTP
     * header names are case-insensitive. Broadcasts ACTION_GET_LIVE_TOKEN_RESPONSE with a
     * LiveTokenVo.
     */
    public void getLiveToken(String http_token,String uid){
           new AsyncTask<String,String,String>(){
        
            @Override
            protected String doInBackground(String... params) {
                String result = "";
                String url = params[0];
                String token = params[1];
                if (httpClient == null){
                    httpClient = new DefaultHttpClient();
                }
                HttpGet request = new HttpGet(url);
                request.setHeader("token", token);
                request.setHeader("accept", "application/json");
                request.setHeader("content-type", "application/json");
                try {
                    HttpResponse response = httpClient.execute(request);
                    if(response.getEntity() != null) {
                        result = EntityUtils.toString(response.getEntity());
                    }
                } catch (IOException e) {
                    Log.e(TAG, "getLiveToken error: " + url );
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.i(TAG, "getLiveToken: " + s);
                Intent intent = new Intent(ACTION_GET_LIVE_TOKEN_RESPONSE);
                intent.setPackage(App.getInstance().getPackageName());
                LiveTokenVo tokenVo = new LiveTokenVo();
                try {
                    // The reply must be a JSON object with "message". Without it, the catch sends
                    // "error" and no LiveTokenVo extra.
                    JSONObject object = new JSONObject(s);
                    String message = object.getString("message");
                    tokenVo.setMessage(message);
                    // The remaining fields are read only for a "success" message. For any other
                    // message, the LiveTokenVo carries just that message.
                    if (MESSAGE_SUCCESS.equals(message)){
                        String asc = object.getString("asc");
                        String live_token = object.getString("token");
                        tokenVo.setAsc(asc);
                        tokenVo.setToken(live_token);
                        // only "other" access carries permission and time range
                        if ("other".equals(asc)){
                            // For "other" access, per, starttime and endtime are all required. If
                            // one is missing, the whole reply falls to the catch and reports
                            // "error", even though message was "success".
                            String per = object.getString("per");
                            tokenVo.setPermission(per);
                            long startTimer = object.getLong("starttime");
                            long endTimer = object.getLong("endtime");
                            tokenVo.setStartTime(startTimer);
                            tokenVo.setEndTime(endTimer);
                        }
                    }
                    // The server's message is forwarded alongside the VO, so for a non-success
                    // message receivers get both the text and a VO holding only that message.
                    intent.putExtra("message",message);
                    intent.putExtra("LiveTokenVo",tokenVo);
                } catch (JSONException e) {
                    intent.putExtra("message",MESSAGE_ERROR);
                    e.printStackTrace();
                }

                App.getInstance().sendBroadcast(intent);
            }
        }.execute(new String[]{String.format(GET_LIVE_TOKEN_URL,uid),http_token});

    }
    
    
    /**
     * Asks the server to email a registration code, using a GET whose query holds the encoded
     * email, app name and language. Broadcasts ACTION_EMAIL_REGISTER_CODE_RESPONSE with the
     * server's message.
     */
    public void requestRegisterEmailCaptcha(String email,String appName,String language){
        // Unlike the earlier methods, this task uses executeOnExecutor with a new cached thread
        // pool created on every call, so it doesn't wait behind requests queued on AsyncTask's
        // default executor.
        new AsyncTask<String,String,String>(){
            @Override
            protected String doInBackground(String... params) {
                String result = "";
                String url = params[0];
                if (httpClient == null){
                    httpClient = new DefaultHttpClient();
                }
                HttpGet request = new HttpGet(url);
                request.setHeader("Accept", "Accept text/html,application/xhtml+xml,application/xml,application/json;q=0.9,*/*;q=0.8");
                request.setHeader("Content-Type", "application/json");
                try {
                    HttpResponse response = httpClient.execute(request);
                    if(response.getEntity() != null) {
                        result = EntityUtils.toString(response.getEntity());
                    }
                } catch (IOException e) {
                    Log.e(TAG, "requestRegisterEmailCaptcha error: " + url );
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.d(TAG, "requestRegisterEmailCaptcha: " + s);
                Intent intent = new Intent(ACTION_EMAIL_REGISTER_CODE_RESPONSE);
                intent.setPackage(App.getInstance().getPackageName());
                try {
                    // Only the "message" field is used. An empty reply after a network failure
                    // fails to parse and reports "error".
                    JSONObject object = new JSONObject(s);
                    String message = object.getString("message");
                    intent.putExtra("message",message);
                } catch (JSONException e) {
                    intent.putExtra("message",MESSAGE_ERROR);
                    e.printStackTrace();
                }

                App.getInstance().sendBroadcast(intent);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool(),new String[]{String.format(EMAIL_REGISTER_CODE_URL,Uri.encode(email),appName,language)});
    }
    
    /**
     * Completes email registration by POSTing the email, password, apikey and the code from
     * requestRegisterEmailCaptcha. Broadcasts ACTION_EMAIl_REGISTER_RESPONSE with the server's
     * message. Like the code request, it runs on its own newly created cached thread pool.
     */
    public void registerByEmail(final RegisterVo vo){
        new AsyncTask<String,String,String>(){
            @Override
            protected String doInBackground(String... params) {
                String result = "";
                String url = params[0];
                if (httpClient == null){
                    httpClient = new DefaultHttpClient();
                }
                HttpPost request = new HttpPost(url);
                request.setHeader("Accept", "Accept text/html,application/xhtml+xml,application/xml,application/json;q=0.9,*/*;q=0.8");
                request.setHeader("Content-Type", "application/json");
                JSONObject data = new JSONObject();
                try {
                    // The body is built field by field from RegisterVo getters, whereas
                    // registerCount sends vo.toString() unchanged.
                    data.put("email",vo.getEmail());
                    data.put("password",vo.getPassword());
                    data.put("apikey",vo.getApikey());
                    data.put("code",vo.getCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StringEntity se = null;
                try {
                    se = new StringEntity(data.toString(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                request.setEntity(se);
                try {
                    HttpResponse response = httpClient.execute(request);
                    if(response.getEntity() != null) {
                        // The body is read only when an entity exists; otherwise result stays ""
                        // and the broadcast reports "error".
                        result = EntityUtils.toString(response.getEntity());
                    }
                } catch (IOException e) {
                    Log.e(TAG, "registerByEmail error: " + url );
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.d(TAG, "registerByEmail: " + s);
                Intent intent = new Intent(ACTION_EMAIl_REGISTER_RESPONSE);
                intent.setPackage(App.getInstance().getPackageName());
                try {
                    JSONObject object = new JSONObject(s);
                    // The server's text is forwarded as is. A reply without "message" takes the
                    // catch and reports "error".
                    String message = object.getString("message");
                    intent.putExtra("message",message);
                } catch (JSONException e) {
                    intent.putExtra("message",MESSAGE_ERROR);
                    e.printStackTrace();
                }

                App.getInstance().sendBroadcast(intent);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool(),new String[]{EMAIL_REGISTER_URL});
    }
}
