package com.daldavo.client.android.multithread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 固定线程数的线程池，应用退出时销毁
 */
public class ThreadPool {

	private final ExecutorService executor;

	public ThreadPool(int threadCount) {
		executor = Executors.newFixedThreadPool(threadCount);
	}

	public void destroy() {
		executor.shutdownNow();
	}
}
