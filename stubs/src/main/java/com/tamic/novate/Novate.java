// Stand-in for Novate's com.tamic.novate.Novate (the Novate HTTP helper is not on Maven Central):
// a small client on OkHttp. get() sends GET baseUrl+url with the parameters as query parameters,
// post() sends them as a form; the builder's headers and timeouts (seconds) apply. The answer body
// reaches the subscriber's onNext, a failed call (no connection, HTTP status not 2xx) its onError,
// both on the main thread.
package com.tamic.novate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Novate {
    /** Every Novate shares this client's threads and connections. */
    private static final OkHttpClient BASE = new OkHttpClient();

    private final OkHttpClient client;
    private final String baseUrl;
    private final Map<String, String> headers;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Novate(Builder builder) {
        client = BASE.newBuilder()
                .connectTimeout(builder.connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(builder.writeTimeout, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.SECONDS)
                .build();
        baseUrl = builder.baseUrl;
        headers = builder.headers;
    }

    public void get(String url, Map<String, Object> params, BaseSubscriber<ResponseBody> subscriber) {
        HttpUrl httpUrl = HttpUrl.parse(baseUrl + url);
        if (httpUrl == null) {
            deliverError(subscriber, new IllegalArgumentException("bad url: " + baseUrl + url));
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        enqueue(newRequest().url(urlBuilder.build()).get().build(), subscriber);
    }

    public void post(String url, Map<String, Object> params, BaseSubscriber<ResponseBody> subscriber) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        Request request;
        try {
            request = newRequest().url(baseUrl + url).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            deliverError(subscriber, e);
            return;
        }
        enqueue(request, subscriber);
    }

    private Request.Builder newRequest() {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return builder;
    }

    private void enqueue(Request request, final BaseSubscriber<ResponseBody> subscriber) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(subscriber, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final ResponseBody body;
                try (ResponseBody raw = response.body()) {
                    if (!response.isSuccessful() || raw == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Read here, off the main thread; the subscriber gets the buffered copy.
                    body = ResponseBody.create(raw.contentType(), raw.bytes());
                } catch (IOException e) {
                    deliverError(subscriber, e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        subscriber.onNext(body);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    private void deliverError(final BaseSubscriber<ResponseBody> subscriber, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(new Throwable(e));
                }
            }
        });
    }

    public static class Builder {
        private int connectTimeout = 10;
        private int writeTimeout = 10;
        private int readTimeout = 10;
        private String baseUrl = "";
        private final Map<String, String> headers = new HashMap<>();

        public Builder(Context context) {
        }

        public Builder connectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        public Builder writeTimeout(int seconds) {
            writeTimeout = seconds;
            return this;
        }

        public Builder readTimeout(int seconds) {
            readTimeout = seconds;
            return this;
        }

        /** No answer is cached by this client, so the setting is accepted and has no effect. */
        public Builder addCache(boolean cache) {
            return this;
        }

        public Builder baseUrl(String url) {
            baseUrl = url == null ? "" : url;
            return this;
        }

        public Builder addHeader(Map<String, String> headers) {
            if (headers != null) {
                this.headers.putAll(headers);
            }
            return this;
        }

        public Novate build() {
            return new Novate(this);
        }
    }
}
