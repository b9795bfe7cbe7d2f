/*
 * Stand-in for xUtils' HttpUtils (the library is not served): sends the request through OkHttp
 * 2.7.5. sendSync runs on the caller's thread and returns a ResponseStream (GET answers are kept
 * for the time given to configCurrentHttpCacheExpiry, keyed by URL); download writes the body to
 * a file on a background thread and calls the RequestCallBack back on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {

	private static final OkHttpClient CLIENT = new OkHttpClient();
	static {
		CLIENT.setConnectTimeout(15, TimeUnit.SECONDS);
		CLIENT.setReadTimeout(15, TimeUnit.SECONDS);
		CLIENT.setWriteTimeout(15, TimeUnit.SECONDS);
	}

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	/** GET 缓存：url -> {过期时间, 正文} **/
	private static final Map<String, Object[]> CACHE = new HashMap<String, Object[]>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private long currentHttpCacheExpiry;

	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		this.currentHttpCacheExpiry = currRequestExpiry;
		return this;
	}

	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		final String fullUrl = params == null ? url : params.appendQueryTo(url);
		final long expiry = currentHttpCacheExpiry;
		if (expiry > 0) {
			synchronized (CACHE) {
				Object[] entry = CACHE.get(fullUrl);
				if (entry != null) {
					if ((Long) entry[0] > System.currentTimeMillis()) {
						return new ResponseStream((String) entry[1]);
					}
					CACHE.remove(fullUrl);
				}
			}
		}
		Response response;
		try {
			Request request = new Request.Builder().url(fullUrl).method(method.name(), null).build();
			response = CLIENT.newCall(request).execute();
		} catch (IOException e) {
			throw new HttpException(e);
		} catch (IllegalArgumentException e) {
			throw new HttpException(e);
		}
		if (response.code() >= 300) {
			try {
				response.body().close();
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			}
			throw new HttpException(response.code() + " " + response.message());
		}
		if (expiry <= 0) {
			return new ResponseStream(response, null);
		}
		return new ResponseStream(response, new ResponseStream.OnRead() {
			@Override
			public void onRead(String body) {
				synchronized (CACHE) {
					CACHE.put(fullUrl, new Object[] { System.currentTimeMillis() + expiry, body });
				}
			}
		});
	}

	/**
	 * 下载到 target。autoResume：已有部分时用 Range 续传；autoRename：按服务器给的
	 * Content-Disposition 文件名改名（同一目录）。
	 */
	public void download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final File file = downloadNow(url, new File(target), autoResume, autoRename, callBack);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (final HttpException e) {
					LogUtils.e(e.getMessage(), e);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		});
	}

	private File downloadNow(String url, File file, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) throws HttpException {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.exists() && !dir.mkdirs()) {
				throw new HttpException("cannot create " + dir);
			}
			long existing = autoResume && file.isFile() ? file.length() : 0;
			Request.Builder builder = new Request.Builder().url(url);
			if (existing > 0) {
				builder.header("Range", "bytes=" + existing + "-");
			}
			Response response = CLIENT.newCall(builder.build()).execute();
			int code = response.code();
			if (code == 416 && existing > 0) {
				// 已经下载完整
				response.body().close();
				return rename(file, response, autoRename);
			}
			if (code >= 300) {
				response.body().close();
				throw new HttpException(code + " " + response.message());
			}
			boolean append = existing > 0 && code == 206;
			long current = append ? existing : 0;
			long length = response.body().contentLength();
			final long total = length < 0 ? -1 : current + length;
			in = response.body().byteStream();
			out = new FileOutputStream(file, append);
			byte[] buf = new byte[8192];
			long lastReport = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (now - lastReport >= 200) {
					lastReport = now;
					postLoading(callBack, total, current);
				}
			}
			out.flush();
			postLoading(callBack, total < 0 ? current : total, current);
			out.close();
			out = null;
			return rename(file, response, autoRename);
		} catch (IOException e) {
			throw new HttpException(e);
		} catch (IllegalArgumentException e) {
			throw new HttpException(e);
		} finally {
			closeQuietly(in);
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}

	private void postLoading(final RequestCallBack<File> callBack, final long total, final long current) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private static final Pattern FILENAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?");

	private static File rename(File file, Response response, boolean autoRename) {
		if (!autoRename) {
			return file;
		}
		String disposition = response.header("Content-Disposition");
		if (disposition == null) {
			return file;
		}
		Matcher m = FILENAME.matcher(disposition);
		if (!m.find()) {
			return file;
		}
		String name = new File(m.group(1).trim()).getName();
		if (name.length() == 0 || name.equals(file.getName())) {
			return file;
		}
		File renamed = new File(file.getAbsoluteFile().getParentFile(), name);
		if (renamed.exists()) {
			renamed.delete();
		}
		return file.renameTo(renamed) ? renamed : file;
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
}
