/*
 * Checks the task runner's event order: a suspended task runs again when another task resumes it,
 * and a task that throws still reports completion so the next one runs. Each task reports its
 * events to its own queue.
 */
package com.zentaria.util.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class SuspendableTasksTest {

	@Test
	void suspendedTaskRunsAgainWhenAnotherResumesIt() {
		SuspendableTasks tasks = new SuspendableTasks("tasks");
		List<String> log = new CopyOnWriteArrayList<>();
		SuspendableTasks.EventQueue qa = new SuspendableTasks.EventQueue();
		SuspendableTasks.EventQueue qb = new SuspendableTasks.EventQueue();
		tasks.execute(() -> {
			// The first thread name shows threads are named after the runner with a counter
			// starting at 0.
			log.add(Thread.currentThread().getName());
			tasks.suspend();
			log.add("a2");
		}, qa);
		assertEquals(SuspendableTasks.EventType.SUSPENDED, qa.take().type);
		// Task b starts only after a has suspended; its resume hands control back to a, so b is
		// preempted until a completes.
		tasks.execute(() -> {
			log.add("b1");
			tasks.resume();
			log.add("b2");
		}, qb);
		assertEquals(SuspendableTasks.EventType.RESUMED, qa.take().type);
		assertEquals(SuspendableTasks.EventType.COMPLETED, qa.take().type);
		assertEquals(SuspendableTasks.EventType.PREEMPTED, qb.take().type);
		assertEquals(SuspendableTasks.EventType.RESUMED, qb.take().type);
		assertEquals(SuspendableTasks.EventType.COMPLETED, qb.take().type);
		// The log order shows a finished before b continued: b1, a2, then b2.
		assertEquals(List.of("tasks-0", "b1", "a2", "b2"), log);
		assertTrue(tasks.awaitShutdown(5, TimeUnit.SECONDS));
	}

	@Test
	void aTaskThatThrowsCompletesAndLetsTheNextTaskRun() {
		SuspendableTasks tasks = new SuspendableTasks("failing");
		SuspendableTasks.EventQueue qa = new SuspendableTasks.EventQueue();
		SuspendableTasks.EventQueue qb = new SuspendableTasks.EventQueue();
		tasks.execute(() -> {
			throw new IllegalStateException("task fails");
		}, qa);
		// The timeout keeps the run from hanging if a failing task never reports completion.
		assertEquals(SuspendableTasks.EventType.COMPLETED, assertTimeoutPreemptively(Duration.ofSeconds(5), qa::take).type);
		tasks.execute(() -> {}, qb);
		assertEquals(SuspendableTasks.EventType.COMPLETED, qb.take().type);
		assertTrue(tasks.awaitShutdown(5, TimeUnit.SECONDS));
	}
}
