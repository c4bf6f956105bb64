/*
 * Creates threads named prefix-N, with N counting up from 0 for each factory instance; every
 * thread is non-daemon and runs at normal priority.
 */
package com.zentaria.util.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A simple thread factory naming its threads after a prefix and a counter.
 */
public class NamedThreadFactory implements ThreadFactory {

	final String namePrefix;
	final Boolean daemon;
	final Integer priority;
	/**
	 * AtomicLong gives concurrent newThread calls distinct numbers.
	 */
	final AtomicLong threadCount = new AtomicLong(0);

	public NamedThreadFactory(String namePrefix) {
		this.namePrefix = namePrefix;
		this.daemon = false;
		this.priority = Thread.NORM_PRIORITY;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r);
		// With a null prefix the thread keeps its default name and the counter does not advance.
		if (namePrefix != null) 
			thread.setName(namePrefix + "-" + threadCount.getAndIncrement());
		if (daemon != null) thread.setDaemon(daemon);
		if (priority != null) thread.setPriority(priority);
		return thread;
	}
}
