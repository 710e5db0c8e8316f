/*
 * Builds a new Retrofit instance on each call, parsing JSON with Gson and delivering asynchronous
 * callbacks through a Handler on the main looper.
 */
package com.ixritec.textart.apidemo;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the template server. Its address is the system property "textart.server", this
 * machine's port 8080 when unset. Answers come on the main thread.
 */
public class APIClient {
    public static final String BASE_URL = "http://127.0.0.1:8080/";

    public static Retrofit getClient() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("textart.server", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Posting to the main looper runs enqueue callbacks on the UI thread,
                        // where they may update views.
                        mainHandler.post(command);
                    }
                })
                .build();
    }
}
