/*
 * OkHttp interceptor that checks each response after the rest of the chain has run, then returns
 * it unchanged. It stores the x-token header through QXDbManager on the current activity's UI
 * thread. It reads the whole body without consuming it, and posts an INVALID event for
 * UserInfoEntity when the body's code equals the auth-failure code.
 */
package com.jaltetix.wifi.model.net;

import android.text.TextUtils;

import com.jaltetix.wifi.bean.UserInfoEntity;
import com.jaltetix.wifi.model.QXActivityManager;
import com.jaltetix.wifi.model.QXDbManager;
import com.jaltetix.wifi.model.QXEventManager;
import com.jaltetix.wifi.model.event.EventEntity;
import com.jaltetix.wifi.model.event.EventType;
import com.jaltetix.wifi.utils.QXLogUtils;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

public class QXNetResponseInterceptor implements Interceptor {
    private static final String TAG = "QXNetResponseInterceptor";

    /**
     * Returns 0 for an empty body, for one without code, or for text that is not a JSON object, so
     * such responses never count as an auth failure.
     */
    private int getQxResponseCode(String response) {
        int code = 0;
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject object = new JSONObject(response);
                if (object.has("code")) {
                    code = object.getInt("code");
                }
            }
        } catch (Exception e) {
            QXLogUtils.e(TAG, "getQxResponseCode() failed, " + e.toString());
        }
        return code;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        if (response != null) {
            // A missing header gives null, which is still passed to updateToken. With no current
            // activity the token is not stored at all.
            final String newToken = response.header("x-token");
            if (QXActivityManager.getInstance().getCurrentActivity() != null) {
                QXActivityManager.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QXDbManager.getInstance().updateToken(newToken);
                    }
                });
            }
        }

        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();

        Charset charset = Charset.forName("UTF-8");
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(Charset.forName("UTF-8"));
        }

        // Reading a clone leaves the buffered bytes in place, so later readers still get the full
        // body.
        String responseString = buffer.clone().readString(charset);

        // Only code 4017 triggers the event; other codes and HTTP statuses pass through with no
        // effect.
        if (getQxResponseCode(responseString) == QXNetConstants.CODE_401X_AUTH_FAILED) {
            QXEventManager.post(new EventEntity<>(UserInfoEntity.class, EventType.INVALID));
        }

        return response;
    }
}
