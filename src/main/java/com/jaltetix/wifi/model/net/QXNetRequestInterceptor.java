/*
 * OkHttp interceptor that rewrites each request before it is sent. A JSON object body is parsed,
 * given a sign field built from its sorted key-value pairs and written out again; other bodies are
 * copied as they are. Every request then gets User-Agent, token, channel, device id, version and
 * system-info headers, read from the app's managers on each call.
 */
package com.jaltetix.wifi.model.net;

import android.text.TextUtils;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.model.QXDbManager;
import com.jaltetix.wifi.model.QXDeviceInfoManager;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.jaltetix.wifi.utils.QXSecUtils;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class QXNetRequestInterceptor implements Interceptor {
    private static final String TAG = "QXNetRequestInterceptor";

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    static boolean isPlaintext(Buffer buffer) {
        // Copies at most the first 64 bytes, so the caller's buffer is not consumed, then checks
        // up to 16 code points. Any ISO control character other than whitespace marks the body as
        // binary, so {"a":1} gives true and a body starting with a NUL byte gives false.
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * 处理请求拦截器
     *
     * @param chain
     * @return
     * @throws IOException
     */
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request original = chain.request();
        final RequestBody requestBody = original.body();
        final boolean hasRequestBody = requestBody != null;
        MediaType requestContentType = hasRequestBody ? requestBody.contentType() : null;

        QXLogUtils.i(TAG, "intercept() hasRequestBody = " + hasRequestBody
                + ", requestContentType = " + requestContentType);

        // Stays null for requests without a body. It is used only when a content type exists;
        // otherwise the original body is kept and only the headers are added.
        RequestBody newRequestBody = null;

        if (hasRequestBody) {
            Buffer buffer = new Buffer();
            // writeTo drains the body into the buffer, so the replacement body must be built from
            // these bytes.
            requestBody.writeTo(buffer);
            // A lower-cased substring test, so application/json; charset=utf-8 also counts as
            // JSON.
            if (requestContentType != null
                    && requestContentType.toString().toLowerCase().contains(QXHttpClient.CONTENT_TYPE_JSON)) {
                // JSON 请求内容
                String jsonString = buffer.readString(Charset.forName("UTF-8"));
                if (TextUtils.isEmpty(jsonString)) {
                } else if (jsonString.startsWith("{") && jsonString.endsWith("}")) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        jsonString = autoAddSign(jsonObject);
                    } catch (JSONException e) {
                        // If parsing or signing fails, the unsigned string is still sent.
                        QXLogUtils.e(TAG, "request() " + e.toString());
                    }

                }
                // The new body keeps the original media type and carries the signed text.
                newRequestBody = RequestBody.create(requestContentType, jsonString);
            } else {
                // 其他类型请求内容
                newRequestBody = RequestBody.create(requestContentType, buffer.readByteArray());
            }
        }

        //如果有内容才执行修改
        Request request = requestContentType != null ? original.newBuilder()
                .addHeader("User-Agent", QXNetConstants.getUserAgent())
                .addHeader("x-token", QXDbManager.getInstance().getToken())
                .addHeader("x-cl", QXApplication.getInstance().getAppChannel())
                .addHeader("x-did", QXDeviceInfoManager.getInstance().getDeviceId())
                .addHeader("x-v", QXApplication.getInstance().getAppVersion())
                .addHeader("x-info", QXDeviceInfoManager.getInstance().getSysInfo())
                .method(original.method(), newRequestBody).build() : original.newBuilder()
                .addHeader("User-Agent", QXNetConstants.getUserAgent())
                .addHeader("x-token", QXDbManager.getInstance().getToken())
                .addHeader("x-cl", QXApplication.getInstance().getAppChannel())
                .addHeader("x-did", QXDeviceInfoManager.getInstance().getDeviceId())
                .addHeader("x-v", QXApplication.getInstance().getAppVersion())
                .addHeader("x-info", QXDeviceInfoManager.getInstance().getSysInfo())
                .build();

        return chain.proceed(request);
    }

    /**
     * Sorts the keys in natural String order and appends each key with its value right after it,
     * without separators. It then stores the upper-cased QXSecUtils.md5 of that string under sign.
     * For {"b":2,"a":"x"} the string is axb2. A sign key already in the body is part of the hash
     * and is then overwritten.
     */
    private String autoAddSign(JSONObject jsonObject) throws JSONException {

        QXLogUtils.i(TAG, "autoAddSign() jsonObject = " + jsonObject);

        // get keys
        Iterator<String> keysIterator = jsonObject.keys();

        // sort keys
        TreeMap<String, String> sortedTreeMap = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String arg0, String arg1) {
                return arg0.compareTo(arg1);
            }
        });
        Map<String, String> originalMap = new HashMap<String, String>();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            // getString returns numbers and booleans as text, so 2 and "2" give the same sign.
            originalMap.put(key, jsonObject.getString(key));
        }
        sortedTreeMap.clear();
        // Copying into the TreeMap puts the entries in key order, which the HashMap does not keep.
        sortedTreeMap.putAll(originalMap);

        Iterator<String>  sortedKeysIterator = sortedTreeMap.keySet().iterator();

        StringBuilder gainedString = new StringBuilder();
        while (sortedKeysIterator.hasNext()) {
            String lastKey = sortedKeysIterator.next();
            if (sortedTreeMap.get(lastKey) != null) {
                gainedString = gainedString.append(lastKey + sortedTreeMap.get(lastKey));
            }
        }

        jsonObject.put("sign", QXSecUtils.md5(gainedString.toString()).toUpperCase());

        return jsonObject.toString();

    }

}
