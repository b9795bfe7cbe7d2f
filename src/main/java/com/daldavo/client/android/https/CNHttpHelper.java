/*
 * Wraps blocking OkHttp GET, POST, PUT and DELETE calls, plus opening HttpURLConnection objects,
 * all routed through one static client. Constructing an instance sets up the client from
 * BaseApplication.getOkHttpCacheClient() with a 10 MiB response cache in the app's files directory
 * and 60-second timeouts, then stores it in the static field that every static method reads. So an
 * instance must be created before any static method is called. Each request method returns the
 * response body as a string for any status code, or null after logging an exception.
 */
package com.daldavo.client.android.https;

import android.content.Context;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseApplication;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class CNHttpHelper {

    /**
     * Shared by all instances. Each new CNHttpHelper replaces it.
     */
    private static OkHttpClient cachedClient;

    /**
     * All three timeouts are 60 000 ms. buildCachedHttpClient applies them in milliseconds, and
     * openHttpConnection applies the connect and read values again on each connection.
     */
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 60 * 1000; // 60 seconds
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 60 * 1000; // 60 seconds
    public static final int DEFAULT_HTTP_WRITE_TIMEOUT = 60 * 1000; // 60 seconds
    /**
     * Content type for the string bodies sent by postHttp and put(url, json); its utf-8 charset
     * sets how RequestBody.create encodes the string.
     */
    public static final MediaType JSON = MediaType
            .parse("application/json; charset=utf-8");

    /**
     * buildCachedHttpClient returns the same application client every time, so constructing again
     * sets a fresh Cache on that client rather than producing a separate one.
     */
    public CNHttpHelper(Context context) {
        cachedClient = buildCachedHttpClient(context);
    }

    /**
     * The cache and the 60 s timeouts are applied to BaseApplication.getOkHttpCacheClient(). The
     * value returned and stored in cachedClient is BaseApplication.getOkHttpCacheClient().
     */
    private OkHttpClient buildCachedHttpClient(Context context) {

        // If creating the cache or any setter throws, the catch logs and applies only the
        // timeouts, so the client may run without this cache but still gets 60 s limits.
        try {
            File cacheDir = context.getFilesDir();
            // 10 * 1024 * 1024 = 10 485 760 bytes, the most the disk cache may hold before it
            // evicts entries.
            int cacheSize = 10 * 1024 * 1024; // 10 MiB
            Cache cache = new Cache(cacheDir, cacheSize);
            BaseApplication.getOkHttpCacheClient().setCache(cache);
            BaseApplication
                    .getOkHttpCacheClient()
                    .setConnectTimeout(CNHttpHelper.DEFAULT_HTTP_CONNECT_TIMEOUT,
                            TimeUnit.MILLISECONDS);
            BaseApplication
                    .getOkHttpCacheClient()
                    .setReadTimeout(CNHttpHelper.DEFAULT_HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS);
            BaseApplication
                    .getOkHttpCacheClient()
                    .setWriteTimeout(CNHttpHelper.DEFAULT_HTTP_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogUtils.e(e.getMessage()
                    + "\u65e0\u6cd5\u8fdb\u884c\u7f51\u7edc\u8bbf\u95ee\u7f13\u5b58", e);

            BaseApplication
                    .getOkHttpCacheClient()
                    .setConnectTimeout(CNHttpHelper.DEFAULT_HTTP_CONNECT_TIMEOUT,
                            TimeUnit.MILLISECONDS);
            BaseApplication
                    .getOkHttpCacheClient()
                    .setReadTimeout(CNHttpHelper.DEFAULT_HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS);
            BaseApplication
                    .getOkHttpCacheClient()
                    .setWriteTimeout(CNHttpHelper.DEFAULT_HTTP_WRITE_TIMEOUT,
                            TimeUnit.MILLISECONDS);
        }

        // Reached on both the success and the failure path, so construction stores the application
        // client even when the cache setup failed.
        return BaseApplication.getOkHttpCacheClient();
    }

    public OkHttpClient getCacheClient() {
        return cachedClient;
    }

    /**
     * Blocks on execute(), so it must run off the Android main thread. Before any CNHttpHelper
     * exists cachedClient is null, newCall throws NullPointerException, and the catch returns
     * null.
     */
    public static String getHttp(String url) {
        String response = null;
        try {
            Request request = new Request.Builder().url(url)
                                                   .get().build();
            Response httpResponse = cachedClient.newCall(request).execute();
            response = httpResponse.body().string();
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * Sends the same GET through the same client as getHttp. Whether the reply comes from the 10
     * MiB cache depends on the response's caching headers, not on which of the two methods is
     * called.
     */
    public static String getCahceHttp(String url) {
        String response = null;
        try {
            Request request = new Request.Builder().url(url)
                                                   .get().build();
            Response httpResponse = cachedClient.newCall(request).execute();
            response = httpResponse.body().string();
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * The builder's default method is GET, so this sends the same request as getHttp without
     * calling .get().
     */
    public static String urlHttp(String url) {

        String response = null;
        try {
            Request request = new Request.Builder().url(url).build();
            Response httpResponse = cachedClient.newCall(request).execute();
            response = httpResponse.body().string();
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * Wraps cachedClient in an OkUrlFactory, so the connection uses that client's cache. open()
     * does not connect, so the caller drives the request. A malformed URL is logged and yields
     * null.
     */
    public static HttpURLConnection openHttpConnection(String url) {
        HttpURLConnection urlConnection = null;
        try {
            OkUrlFactory factory = new OkUrlFactory(cachedClient);
            urlConnection = factory.open(new URL(url));
            urlConnection
                    .setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
        return urlConnection;
    }

    public static HttpURLConnection openHttpConnection(URL url) {
        HttpURLConnection urlConnection = null;
        try {
            OkUrlFactory factory = new OkUrlFactory(cachedClient);
            urlConnection = factory.open(url);
            urlConnection
                    .setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
        return urlConnection;
    }

    /**
     * OkHttp requires a body for POST, so an empty byte array with no media type gives a
     * zero-length body.
     */
    public static String post(String url) {
        String response = null;
        try {
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(null, new byte[0]))
                    .build();
            Response httpResponse = cachedClient.newCall(request).execute();
            response = httpResponse.body().string();
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
        return response;
    }

    // Post方法
    public static String postHttp(String url, String json) {
        String response = null;
        try {
            // A null json makes RequestBody.create throw, which the catch turns into a null
            // return.
            RequestBody body = RequestBody.create(JSON, json);
            Request request = new Request.Builder().url(url)
                    .post(body)
                    .build();
            Response httpResponse = cachedClient.newCall(request).execute();
            response = httpResponse.body().string();
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
        return response;
    }

    // put方法
    public static String put(String url, String json) {
        String response = null;
        try {
            // Same as postHttp but with method PUT.
            RequestBody body = RequestBody.create(JSON, json);
            Request request = new Request.Builder().url(url)
                    .put(body)
                    .build();
            Response httpResponse = cachedClient.newCall(request).execute();
            response = httpResponse.body().string();
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * Empty body for the same reason as post(url), since PUT also needs one.
     */
    public static String put(String url) {
        String response = null;
        try {
            Request request = new Request.Builder().url(url)
                    .put(RequestBody.create(null, new byte[0]))
                    .build();
            Response httpResponse = cachedClient.newCall(request).execute();
            response = httpResponse.body().string();
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
        return response;
    }

    public static String deleteHttp(String url) {
        String response = null;

        try {
            Request request = new Request.Builder().url(url).delete().build();
            Response httpResponse = cachedClient.newCall(request).execute();
            response = httpResponse.body().string();
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
        return response;
    }

}
