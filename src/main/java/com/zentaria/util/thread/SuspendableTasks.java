package com.zentaria.util.thread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on pool threads while letting only one of them proceed at a
 * time. A running task may suspend itself until another task resumes it,
 * or hand control to a suspended task. Changes of a task's state are
 * published to the task's EventQueue.
 */
public class SuspendableTasks {

	/**
	 * suspend() publishes SUSPENDED then RESUMED, resume() publishes PREEMPTED then RESUMED, and
	 * COMPLETED follows once a task's runnable returns.
	 */
	public enum EventType { SUSPENDED, RESUMED, PREEMPTED, COMPLETED }
	private enum TaskState { RUNNING, READY, WAITING }

	public static class TaskEvent {

		public final EventType type;
		public final Runnable task;

		private TaskEvent(EventType type, Runnable task) {
			this.type = type;
			this.task = task;
		}
	}

	public static class EventQueue {

		private volatile BlockingQueue<TaskEvent> queue = 
			new LinkedBlockingQueue<TaskEvent>();

		public TaskEvent take() {
			try {
				return queue.take();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}

		public void close() {
			// After closing, publish() drops every event; its local copy makes the null check and
			// the add use the same reference.
			queue = null;
		}
		
		private void publish(EventType type, ManagedTask managedTask) {
			BlockingQueue<TaskEvent> q = queue;
			if (q != null) q.add(new TaskEvent(type, managedTask.runnable));
		}
	}

	private static class ManagedTask {
		final Runnable runnable;
		final Thread thread;
		final EventQueue events;
		/**
		 * Starts READY; at most one task in the list is RUNNING, and only schedule() sets that
		 * state.
		 */
		TaskState state = TaskState.READY;
		private final Object stateLock = new Object();
		ManagedTask(Runnable runnable, Thread thread, EventQueue events) {
			this.runnable = runnable;
			this.thread = thread;
			this.events = events;
		}
	}

	private final ArrayList<ManagedTask> tasks = new ArrayList<ManagedTask>();
	private final Object lock = new Object();
	private final ExecutorService executor; 
	/**
	 * Static, so it counts live tasks across every instance, not just this one.
	 */
	private static final AtomicInteger activeCount = new AtomicInteger(0);

	public SuspendableTasks(String name) {
		// A SynchronousQueue with an unbounded maximum pool size gives
		// every submitted task a thread of its own; the scheduling below
		// lets only one of these threads proceed at a time.

		executor = new ThreadPoolExecutor(
				1, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, 
				new SynchronousQueue<Runnable>(),
				new NamedThreadFactory(name));
	}

	public void execute(final Runnable runnable, final EventQueue events) {

		executor.execute(new Runnable() {
			@Override
			public void run() {
				Thread thread = Thread.currentThread();
				ManagedTask task = new ManagedTask(runnable, thread, events);
				synchronized(lock) {
					tasks.add(task);
					activeCount.incrementAndGet();
				}
				// Blocks this pool thread until the new task is chosen to run; if another task is
				// RUNNING, it waits until that one suspends, resumes another or finishes.
				schedule(task, false);

				try {
					task.runnable.run();
				} finally {
					// Remove task and start a new one, if needed
					synchronized(lock) {
						tasks.remove(task);
						activeCount.decrementAndGet();
					}
					// The finished task is gone, so no task is RUNNING; this wakes the newest READY
					// task, if any, and does not wait.
					schedule(null, false);

					// COMPLETED is published only after the next task has been started.
					task.events.publish(EventType.COMPLETED, task);
				}
			}
		});
	}

	public void suspend() {

		// Current calling task suspends.
		// - mark current task as waiting
		// - publish event
		// - let another task run and wait until current task runs again
		// - publish event

		ManagedTask task = currentTask();
		synchronized(lock) {
			task.state = TaskState.WAITING;
		}
		task.events.publish(EventType.SUSPENDED, task);
		// With the caller WAITING, another READY task can be started; if none is READY, the caller
		// stays blocked until it is picked again.
		schedule(task, false);
		task.events.publish(EventType.RESUMED, task);
	}

	public void resume() {

		// Current calling task hands control to one of the suspended tasks.
		// - mark the most recently added waiting task as ready (if none, return)
		// - mark current task as ready as well
		// - publish event
		// - let another ready task run and wait until current task runs again
		// - publish event

		ManagedTask task = currentTask();

		synchronized(lock) {
			boolean resumed = false;
			final int size = tasks.size();
			// Newest first, so the most recently added WAITING task is released.
			for (int i = size - 1; i >= 0; i--) {
				ManagedTask t = tasks.get(i);
				if (t.state == TaskState.WAITING) {
					t.state = TaskState.READY;
					resumed = true;
					break;
				}
			}
			// With no WAITING task the caller keeps running and publishes nothing.
			if (!resumed) return;
			task.state = TaskState.READY;
		}

		task.events.publish(EventType.PREEMPTED, task);
		schedule(task, true);
		task.events.publish(EventType.RESUMED, task);
	}

	public boolean isManagedThread() {
		return findCurrentTask() != null;
	}

	private ManagedTask currentTask() {
		ManagedTask task = findCurrentTask();
		if (task != null) return task;
		throw new IllegalStateException("Invalid caller thread");
	}

	private ManagedTask findCurrentTask() {
		Thread thread = Thread.currentThread();
		synchronized(lock) {
			for (ManagedTask task : tasks) {
				if (task.thread == thread) return task;
			}
		}
		return null;
	}

	private void schedule(ManagedTask task, boolean rerun) {

		// - start another task, if need based on the status of tasks in this class
		// - wait on current task, if current task is not running

		synchronized(lock) {
			ManagedTask runningTask = null;
			final int size = tasks.size();
			for (int i = size - 1; i >= 0; i--) {
				ManagedTask t = tasks.get(i);
				// Skipping the caller, which was just set READY, makes the released task or
				// another READY task run instead of the caller.
				if (rerun && t == task) continue;
				else if (t.state == TaskState.RUNNING) {
					runningTask = null;  // one task is running, don't start another
					break;
				} else if (runningTask == null && t.state == TaskState.READY) {
					runningTask = t;
				}
			}
			if (runningTask != null) {
				// The state is written under the task's own lock so its waiting thread sees it;
				// only that thread waits on this lock, so notify() is enough.
				synchronized (runningTask.stateLock) {
					runningTask.state = TaskState.RUNNING;
					runningTask.stateLock.notify();
				}
			}
		}

		if (task != null) {
			try {
				synchronized (task.stateLock) {
					// The loop also absorbs spurious wakeups.
					while (task.state != TaskState.RUNNING) {
						task.stateLock.wait();
					}
				}
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public boolean awaitShutdown(long timeout, TimeUnit timeUnit) {
		executor.shutdown();
		try {
			return executor.awaitTermination(timeout, timeUnit);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}		
	}

	public static int getActiveCount() {
		return activeCount.get();
	}
}
