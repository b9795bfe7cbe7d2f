/*
 * Sends blocking GET, POST, PUT and DELETE requests through BaseApplication.getOkHttpClient() with
 * 5-second timeouts. The two getHttp overloads also keep a local copy of a successful body in a
 * file named by a key. Each method that reaches the network first writes the three timeouts onto
 * that shared client, and they stay set after the call returns. getHttp checks
 * SjbConstants.IS_ONLINE: when online it fetches, saves the body on HTTP 200 and falls back to the
 * saved file on any other status; when offline it only reads the file. Exceptions are logged and
 * give a null result.
 */
package com.daldavo.client.android.https;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.cache.JSONFileIO;
import com.daldavo.client.android.config.SjbConstants;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class CacheHttpHelper {

    /**
     * 5 000 ms each. They replace whatever timeouts the shared client held before the call.
     */
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000; // 5 seconds
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 5 * 1000; // 5 seconds
    public static final int DEFAULT_HTTP_WRITE_TIMEOUT = 5 * 1000; // 5 seconds
    /**
     * Content type for postHttp and put(url, json); its utf-8 charset decides how the string body
     * is encoded.
     */
    public static final MediaType JSON = MediaType
            .parse("application/json; charset=utf-8");

    /**
     * The key names the local file: a 200 body is saved under it, and on other statuses or when
     * offline the saved text is returned instead. For example, offline with a key saved earlier,
     * the earlier text comes back without any request. An exception while online, such as a
     * timeout after 5 s, is only logged, so null is returned and the file is not read.
     */
    public static String getHttp(String url, String statsticKey) {
        String response = null;

        if (SjbConstants.IS_ONLINE) {
            try {
                BaseApplication.getOkHttpClient().setConnectTimeout(
                        DEFAULT_HTTP_CONNECT_TIMEOUT,
                        TimeUnit.MILLISECONDS);
                BaseApplication.getOkHttpClient().setReadTimeout(
                        DEFAULT_HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS);
                BaseApplication.getOkHttpClient().setWriteTimeout(
                        DEFAULT_HTTP_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
                Request request = new Request.Builder().url(url)
                        .get().build();
                Response httpResponse = BaseApplication.getOkHttpClient()
                        .newCall(request).execute();
                // Only 200 counts as success; any other code, 201 included, goes to the file
                // branch.
                if (httpResponse.code() == 200) {
                    response = httpResponse.body().string();
                    if (response != null) {
                        JSONFileIO.saveStringToFile(response, statsticKey);
                    }

                } else {
                    // Closing the unread body frees the connection before the file contents
                    // replace the response.
                    httpResponse.body().close();
                    // 读取本地的json
                    response = JSONFileIO.retrieveStringFromFile(statsticKey);
                }
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage(), ex);
            }
        } else {
            // 读取本地的json
            response = JSONFileIO.retrieveStringFromFile(statsticKey);

        }
        return response;
    }

    /**
     * Same flow as getHttp(url, key), except that a 200 body is saved only when stay_time is 6.
     * With any other value, say 3, the fresh body is returned but the file keeps its older
     * content, which later fallbacks return.
     */
    public static String getHttp(String url, String statsticKey, int stay_time) {
        String response = null;

        if (SjbConstants.IS_ONLINE) {
            try {
                BaseApplication.getOkHttpClient().setConnectTimeout(
                        DEFAULT_HTTP_CONNECT_TIMEOUT,
                        TimeUnit.MILLISECONDS);
                BaseApplication.getOkHttpClient().setReadTimeout(
                        DEFAULT_HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS);
                BaseApplication.getOkHttpClient().setWriteTimeout(
                        DEFAULT_HTTP_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
                Request request = new Request.Builder().url(url)
                        .get().build();
                Response httpResponse = BaseApplication.getOkHttpClient()
                        .newCall(request).execute();
                if (httpResponse.code() == 200) {
                    response = httpResponse.body().string();
                    if (response != null && stay_time == 6) {
                        // 存本地json
                        JSONFileIO.saveStringToFile(response, statsticKey);
                    }
                } else {
                    httpResponse.body().close();
                    // 读取本地json
                    response = JSONFileIO.retrieveStringFromFile(statsticKey);
                }
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage(), ex);
            }
        } else {
            // The offline path sends no request and leaves the client's timeouts untouched.
            response = JSONFileIO.retrieveStringFromFile(statsticKey);
        }
        return response;

    }

    /**
     * The builder defaults to GET. Unlike getHttp there is no key, file or online check, and the
     * body is returned whatever the status.
     */
    public static String urlHttp(String url) {

        String response = null;
        try {
            BaseApplication.getOkHttpClient().setConnectTimeout(
                    DEFAULT_HTTP_CONNECT_TIMEOUT,
                    TimeUnit.MILLISECONDS);
            BaseApplication.getOkHttpClient().setReadTimeout(
                    DEFAULT_HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS);
            BaseApplication.getOkHttpClient().setWriteTimeout(
                    DEFAULT_HTTP_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
            Request request = new Request.Builder().url(url)
                    .build();
            Response httpResponse = BaseApplication.getOkHttpClient().newCall(request)
                    .execute();
            response = httpResponse.body().string();
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * Sets the timeouts on the client and again on the connection; the connection has only connect
     * and read timeouts, so the write timeout applies through the client alone. The connection is
     * opened but not connected, and a malformed URL yields null.
     */
    public static HttpURLConnection openHttpConnection(String url) {
        HttpURLConnection urlConnection = null;
        try {
            BaseApplication.getOkHttpClient().setConnectTimeout(
                    DEFAULT_HTTP_CONNECT_TIMEOUT,
                    TimeUnit.MILLISECONDS);
            BaseApplication.getOkHttpClient().setReadTimeout(
                    DEFAULT_HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS);
            BaseApplication.getOkHttpClient().setWriteTimeout(
                    DEFAULT_HTTP_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
            // A new OkUrlFactory is made on each call, wrapping the shared client, so the
            // connection uses its current settings.
            OkUrlFactory factory = new OkUrlFactory(BaseApplication
                    .getOkHttpClient());
            urlConnection = factory.open(new URL(url));
            urlConnection.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
        return urlConnection;
    }

    /**
     * Same as the String overload, but takes a ready URL, so nothing is parsed.
     */
    public static HttpURLConnection openHttpConnection(URL url) {
        HttpURLConnection urlConnection = null;
        try {
            BaseApplication.getOkHttpClient().setConnectTimeout(
                    DEFAULT_HTTP_CONNECT_TIMEOUT,
                    TimeUnit.MILLISECONDS);
            BaseApplication.getOkHttpClient().setReadTimeout(
                    DEFAULT_HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS);
            BaseApplication.getOkHttpClient().setWriteTimeout(
                    DEFAULT_HTTP_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
            OkUrlFactory factory = new OkUrlFactory(BaseApplication
                    .getOkHttpClient());
            urlConnection = factory.open(url);
            urlConnection.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
        return urlConnection;
    }

    /**
     * POST with a zero-length body and no content type, because OkHttp rejects a POST without a
     * body.
     */
    public static String post(String url) {
        String response = null;
        try {
            BaseApplication.getOkHttpClient().setConnectTimeout(
                    DEFAULT_HTTP_CONNECT_TIMEOUT,
                    TimeUnit.MILLISECONDS);
            BaseApplication.getOkHttpClient().setReadTimeout(
                    DEFAULT_HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS);
            BaseApplication.getOkHttpClient().setWriteTimeout(
                    DEFAULT_HTTP_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(null, new byte[0]))
                    .build();
            Response httpResponse = BaseApplication.getOkHttpClient()
                    .newCall(request).execute();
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
            BaseApplication.getOkHttpClient().setConnectTimeout(
                    DEFAULT_HTTP_CONNECT_TIMEOUT,
                    TimeUnit.MILLISECONDS);
            BaseApplication.getOkHttpClient().setReadTimeout(
                    DEFAULT_HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS);
            BaseApplication.getOkHttpClient().setWriteTimeout(
                    DEFAULT_HTTP_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
            // A null json throws here, and the method returns null without sending a request.
            RequestBody body = RequestBody.create(JSON, json);
            Request request = new Request.Builder().url(url)
                    .post(body)
                    .build();
            Response httpResponse = BaseApplication.getOkHttpClient()
                    .newCall(request).execute();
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
            BaseApplication.getOkHttpClient().setConnectTimeout(
                    DEFAULT_HTTP_CONNECT_TIMEOUT,
                    TimeUnit.MILLISECONDS);
            BaseApplication.getOkHttpClient().setReadTimeout(
                    DEFAULT_HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS);
            BaseApplication.getOkHttpClient().setWriteTimeout(
                    DEFAULT_HTTP_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
            // Same body handling as postHttp, sent with PUT.
            RequestBody body = RequestBody.create(JSON, json);
            Request request = new Request.Builder().url(url)
                    .put(body)
                    .build();
            Response httpResponse = BaseApplication.getOkHttpClient()
                    .newCall(request).execute();
            response = httpResponse.body().string();
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * Empty body for the same reason as post(url), since OkHttp also requires a body for PUT.
     */
    public static String put(String url) {
        String response = null;
        try {
            BaseApplication.getOkHttpClient().setConnectTimeout(
                    DEFAULT_HTTP_CONNECT_TIMEOUT,
                    TimeUnit.MILLISECONDS);
            BaseApplication.getOkHttpClient().setReadTimeout(
                    DEFAULT_HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS);
            BaseApplication.getOkHttpClient().setWriteTimeout(
                    DEFAULT_HTTP_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
            Request request = new Request.Builder().url(url)
                    .put(RequestBody.create(null, new byte[0]))
                    .build();
            Response httpResponse = BaseApplication.getOkHttpClient()
                    .newCall(request).execute();
            response = httpResponse.body().string();
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }

        return response;
    }

    /**
     * DELETE with no body; the response text is returned for any status.
     */
    public static String deleteHttp(String url) {
        String response = null;
        try {
            BaseApplication.getOkHttpClient().setConnectTimeout(
                    DEFAULT_HTTP_CONNECT_TIMEOUT,
                    TimeUnit.MILLISECONDS);
            BaseApplication.getOkHttpClient().setReadTimeout(
                    DEFAULT_HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS);
            BaseApplication.getOkHttpClient().setWriteTimeout(
                    DEFAULT_HTTP_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
            Request request = new Request.Builder().url(url).delete().build();
            Response httpResponse = BaseApplication.getOkHttpClient()
                    .newCall(request).execute();
            response = httpResponse.body().string();
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
        return response;
    }

}
