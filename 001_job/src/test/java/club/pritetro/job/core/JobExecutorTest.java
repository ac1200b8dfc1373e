/*
 * Drives JobExecutor.execute with a BlockingJob to check each block strategy when a run of the
 * same job is already active. It also checks that a failed start returns false. A shared
 * RecordingCenter collects the LogReporter's /log-report bodies, which the tests search by uuid
 * and message text. Each test releases its blocked job at the end so the thread can finish.
 */
package club.pritetro.job.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import club.pritetro.job.client.JobCenter;
import club.pritetro.job.client.LogReporter;
import club.pritetro.job.client.RecordingCenter;
import club.pritetro.job.core.Consts.ExecutorBlockStrategyEnum;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JobExecutorTest {

	static RecordingCenter center;

	JobExecutor executor = new JobExecutor(new LogReporter(new JobCenter(center.getAddress())));

	@BeforeAll
	static void startCenter() throws Exception {
		center = new RecordingCenter();
	}

	/**
	 * 运行到 release 放行或被中断为止
	 */
	static class BlockingJob implements JobHanlder {

		ExecutorBlockStrategyEnum blockStrategy;
		/**
		 * started counts entries into exec, release lets every waiting run finish, and interrupted
		 * records an interrupt while waiting.
		 */
		Semaphore started = new Semaphore(0);
		CountDownLatch release = new CountDownLatch(1);
		CountDownLatch interrupted = new CountDownLatch(1);

		BlockingJob(ExecutorBlockStrategyEnum blockStrategy) {
			this.blockStrategy = blockStrategy;
		}

		public void exec(JobTrigerInfo param) {
			started.release();
			try {
				release.await();
			} catch (InterruptedException e) {
				interrupted.countDown();
			}
		}

		public Consts.ExecutorRouteStrategyEnum routeStrategy() {
			return Consts.ExecutorRouteStrategyEnum.FIRST;
		}

		public ExecutorBlockStrategyEnum blockStrategy() {
			return blockStrategy;
		}

		public Consts.ExecutorFailStrategyEnum failStrategy() {
			return Consts.ExecutorFailStrategyEnum.FAIL_ALARM;
		}
	}

	static JobTrigerInfo info(String uuid) {
		JobTrigerInfo info = new JobTrigerInfo();
		info.setUuid(uuid);
		info.setGroupId(1);
		info.setName("blocking");
		return info;
	}

	/**
	 * Starts the first run with uuid "<strategy>-1" and waits up to 5 s until it is blocked in
	 * exec, so the next execute meets a running job.
	 */
	BlockingJob startFirst(ExecutorBlockStrategyEnum blockStrategy) throws InterruptedException {
		BlockingJob job = new BlockingJob(blockStrategy);
		assertTrue(executor.execute(job, info(blockStrategy + "-1")));
		assertTrue(job.started.tryAcquire(5, TimeUnit.SECONDS));
		return job;
	}

	@Test
	void coverEarlyInterruptsTheRunningThreadAndStartsANewOne() throws Exception {
		BlockingJob job = startFirst(ExecutorBlockStrategyEnum.COVER_EARLY);
		// COVER_EARLY: execute returns true, the first run gets interrupted, a new run starts and
		// the log under cover-2 reports the interrupt.
		assertTrue(executor.execute(job, info("cover-2")));
		assertTrue(job.interrupted.await(5, TimeUnit.SECONDS));
		assertTrue(job.started.tryAcquire(5, TimeUnit.SECONDS));
		center.await("/log-report", "\"cover-2\"", "旧任务执行线程中断成功");
		job.release.countDown();
	}

	@Test
	void discardLaterKeepsTheRunningThread() throws Exception {
		BlockingJob job = startFirst(ExecutorBlockStrategyEnum.DISCARD_LATER);
		assertTrue(executor.execute(job, info("discard-2")));
		// DISCARD_LATER: there is no second start within 500 ms and no interrupt. The call still
		// returns true and logs that the schedule was dropped.
		assertFalse(job.started.tryAcquire(500, TimeUnit.MILLISECONDS));
		assertEquals(1, job.interrupted.getCount());
		center.await("/log-report", "\"discard-2\"", "存在任务执行线程,丢弃现有调度");
		job.release.countDown();
	}

	@Test
	void serialExecutionStartsTheNextAfterTheRunningEnds() throws Exception {
		BlockingJob job = startFirst(ExecutorBlockStrategyEnum.SERIAL_EXECUTION);
		// Called off the test thread because the second execute may not return before the first
		// run ends. 1.5 s without a second start shows the two runs don't overlap.
		CompletableFuture<Boolean> second = CompletableFuture.supplyAsync(() -> executor.execute(job, info("serial-2")));
		assertFalse(job.started.tryAcquire(1500, TimeUnit.MILLISECONDS));
		job.release.countDown();
		assertTrue(job.started.tryAcquire(5, TimeUnit.SECONDS));
		assertTrue(second.get(5, TimeUnit.SECONDS));
		assertEquals(1, job.interrupted.getCount());
	}

	@Test
	void failureToStartIsReportedAsFailure() throws Exception {
		JobTrigerInfo info = info("fail-1");
		// A null name is expected to make the start fail. execute must return false and report
		// success false with the start-failure message.
		info.setName(null);
		assertFalse(executor.execute(new BlockingJob(ExecutorBlockStrategyEnum.SERIAL_EXECUTION), info));
		center.await("/log-report", "\"fail-1\"", "\"success\": false", "任务执行线程启动失败");
	}

}
