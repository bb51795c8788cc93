/*
 * Sends form requests to Config.SERVER_ADDRESS plus a path on an AsyncTask and reports the result
 * to an HttpCallback on the main thread. doGet puts the parameters in the query string and doPost
 * sends them as a URL-encoded body; a non-null body is what selects POST. The reply is parsed as
 * JSON: a nonzero code, a network failure or a parse failure goes to onNetError, otherwise data is
 * dispatched by its type. The path doubles as the trxcode so one callback can tell its replies
 * apart.
 */
package com.jx.smartlock.http;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 门锁服务器请求: 应答 {"code":0,"msg":"...","data":X} 按 data 的类型在主线程回调, trxcode 为请求的 path
 */
public class HttpHelp {
    private static final String TAG = "HttpHelp";

    /**
     * Every method has an empty default, so implementers override only the replies they need.
     */
    public interface HttpCallback {
        default void onNetJSONObject(JSONObject jsonObject, String trxcode) {
        }

        default void onNetJSONArray(JSONArray jsonArray, String trxcode) {
        }

        default void onNetJSONString(String jsonString, String trxcode) {
        }

        /**
         * code is the server's nonzero code, or -1 for a network failure, a missing response
         * stream or unparsable JSON.
         */
        default void onNetError(int code, String trxcode) {
        }
    }

    public static void doGet(String path, Map<String, String> params, String token, HttpCallback callback) {
        String query = encode(params);
        // Example: path "a" with params {k: v} gives SERVER_ADDRESS + "a?k=v"; null or empty
        // params add no question mark.
        String url = Config.SERVER_ADDRESS + path + (query.isEmpty() ? "" : "?" + query);
        new RequestTask(path, url, null, token, callback).execute();
    }

    public static void doPost(String path, Map<String, String> params, String token, HttpCallback callback) {
        // The encoded string, even an empty one, makes RequestTask use POST, so null params give
        // an empty POST body rather than a GET.
        new RequestTask(path, Config.SERVER_ADDRESS + path, encode(params), token, callback).execute();
    }

    /**
     * Joins entries as key=value separated by '&', URL-encoding both in UTF-8, in the map's
     * iteration order; a null value becomes an empty string, e.g. {name: "a b", x: null} gives
     * name=a+b&x=.
     */
    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * One request per instance; every field is fixed at construction, and an AsyncTask can only be
     * executed once.
     */
    private static class RequestTask extends AsyncTask<Void, Void, String> {
        private final String trxcode;
        private final String url;
        private final String body;
        private final String token;
        private final HttpCallback callback;

        RequestTask(String trxcode, String url, String body, String token, HttpCallback callback) {
            this.trxcode = trxcode;
            this.url = url;
            this.body = body;
            this.token = token;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // The token is sent in a header named token, and only when it is non-empty.
                if (!TextUtils.isEmpty(token)) {
                    connection.setRequestProperty("token", token);
                }
                // A non-null body selects POST; without one the connection keeps its default GET
                // method.
                if (body != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                }
                // Status 400 and above read the error stream so a JSON error body can still be
                // parsed; getErrorStream may be null, which is treated as a failure.
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (in == null) {
                    return null;
                }
                // Reads the whole body in 4096-byte chunks and decodes it as UTF-8 at the end.
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    result.write(buffer, 0, len);
                }
                in.close();
                return result.toString("UTF-8");
            } catch (IOException e) {
                // Returning null makes onPostExecute report error -1.
                Log.e(TAG, url + " 请求失败: " + e);
                return null;
            } finally {
                // Runs on success and failure alike, so the connection is released either way.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, trxcode + " -> " + result);
            if (result == null) {
                callback.onNetError(-1, trxcode);
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                int code = json.getInt("code");
                if (code != 0) {
                    callback.onNetError(code, trxcode);
                    return;
                }
                Object data = json.opt("data");
                if (data instanceof JSONObject) {
                    callback.onNetJSONObject((JSONObject) data, trxcode);
                } else if (data instanceof JSONArray) {
                    callback.onNetJSONArray((JSONArray) data, trxcode);
                } else {
                    callback.onNetJSONString(String.valueOf(data), trxcode);
                }
            } catch (JSONException e) {
                callback.onNetError(-1, trxcode);
            }
        }
    }
}
