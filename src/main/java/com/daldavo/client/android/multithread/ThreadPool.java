/*
 * Queues runnables and hands them in batches to an executor with a fixed number of threads.
 */
package com.daldavo.client.android.multithread;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 固定线程数的线程池：addWork 排入工作，execute 把排好的工作交给线程运行，应用退出时销毁
 */
public class ThreadPool {

	private final ExecutorService executor;
	/**
	 * Guarded by this object's lock through the synchronized methods.
	 */
	private final LinkedList<Runnable> works = new LinkedList<Runnable>();

	public ThreadPool(int threadCount) {
		executor = Executors.newFixedThreadPool(threadCount);
	}

	public synchronized void addWork(Runnable work) {
		works.add(work);
	}

	public synchronized void execute() {
		// Drains the queue in insertion order; work added after execute returns waits for the next
		// call.
		while (!works.isEmpty()) {
			executor.execute(works.removeFirst());
		}
	}

	public void destroy() {
		// Interrupts running work and drops tasks the executor has not started; runnables still in
		// works stay there.
		executor.shutdownNow();
	}
}
