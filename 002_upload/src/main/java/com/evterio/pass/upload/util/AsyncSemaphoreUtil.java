/*
 * Keeps named semaphores in one static concurrent map, so separate callers can limit concurrency
 * by a shared name. createSemaphore must run before acquireSemaphore or releaseSemaphore uses a
 * name; otherwise the lookup gives null and those calls throw NullPointerException.
 */
package com.evterio.pass.upload.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 按名称管理的信号量
 * */
public class AsyncSemaphoreUtil {

	private static final Map<String, Semaphore> SEMAPHORES = new ConcurrentHashMap<String, Semaphore>();

	/**
	 * 创建信号量; replace 为 true 时替换同名信号量
	 */
	public static void createSemaphore(String name, int permits, boolean fair, boolean replace) throws InterruptedException {
		if (replace) {
			SEMAPHORES.put(name, new Semaphore(permits, fair));
		} else {
			// putIfAbsent keeps an existing semaphore and its held permits; with replace, holders
			// of permits later release them into the new semaphore.
			SEMAPHORES.putIfAbsent(name, new Semaphore(permits, fair));
		}
	}

	/**
	 * 获取许可, timeout 毫秒, -1 为一直等待; 返回是否获取到
	 */
	public static boolean acquireSemaphore(String name, int permits, long timeout) {
		Semaphore semaphore = SEMAPHORES.get(name);
		if (timeout == -1) {
			semaphore.acquireUninterruptibly(permits);
			return true;
		}
		try {
			// Returns false when the permits are not free within the timeout; a timeout of 0 tries
			// once without waiting.
			return semaphore.tryAcquire(permits, timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see the interruption after false is
			// returned.
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * 释放许可
	 */
	public static void releaseSemaphore(String name, int permits) {
		SEMAPHORES.get(name).release(permits);
	}
}
