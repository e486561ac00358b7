package com.up7723.http.keep;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the host SDK's HTTP layer: a GET with OkHttp to
 * &lt;server&gt;/&lt;model&gt;/&lt;action&gt;?version=&lt;version&gt;&amp;&lt;params&gt;, where the server is the
 * system property sdk.server. The reply is JSON {"code", "msg", "data"}; the callback runs on the
 * main thread.
 */
public class OkhttpRequestDefUtil {

    /** The reply's code when data holds the rows. */
    public static final int CODE_SUCCESS = 200;

    /** The reply's code when the server has nothing for the query. */
    public static final int CODE_NO_DATA = 204;

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private static final Gson GSON = new Gson();

    public static <T> void get(Context context, ServiceInterface service, Map<String, Object> params,
                               KCallback<T> callback) {
        HttpUrl.Builder url = HttpUrl.get(System.getProperty("sdk.server", "http://localhost:8723/"))
                .newBuilder()
                .addPathSegment(service.getModel())
                .addPathSegment(service.getAction())
                .addQueryParameter("version", service.getVersion());
        for (Map.Entry<String, Object> param : params.entrySet()) {
            url.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        CLIENT.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onFaild(-1, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                mainHandler.post(answer(response, callback));
            }
        });
    }

    private static <T> Runnable answer(Response response, KCallback<T> callback) {
        try (Response reply = response) {
            if (!reply.isSuccessful()) {
                return () -> callback.onFaild(reply.code(), reply.message());
            }
            JsonObject body = JsonParser.parseString(reply.body().string()).getAsJsonObject();
            int code = body.get("code").getAsInt();
            String msg = body.has("msg") ? body.get("msg").getAsString() : "";
            if (code == CODE_SUCCESS) {
                T data = GSON.fromJson(body.get("data"), callback.type);
                return () -> callback.onSuccess(data, code);
            }
            if (code == CODE_NO_DATA) {
                return () -> callback.onNoData(code, msg);
            }
            return () -> callback.onFaild(code, msg);
        } catch (IOException | RuntimeException e) {
            return () -> callback.onFaild(-1, e.toString());
        }
    }
}
