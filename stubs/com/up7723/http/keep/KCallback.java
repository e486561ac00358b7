package com.up7723.http.keep;

import android.content.Context;

import java.lang.reflect.Type;

/**
 * Stand-in for the host SDK's request callback. The type is what Gson parses the reply's data
 * into; OkhttpRequestDefUtil calls exactly one of the three methods, on the main thread.
 */
public abstract class KCallback<T> {

    public final Context context;

    public final Type type;

    public KCallback(Context context, Type type) {
        this.context = context;
        this.type = type;
    }

    public abstract void onFaild(int code, String msg);

    public abstract void onNoData(int code, String msg);

    public abstract void onSuccess(T response, int id);
}
