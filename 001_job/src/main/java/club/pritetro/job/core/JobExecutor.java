/*
 * Runs each handler on a dedicated thread per job name. When a previous run of that job is still
 * alive, the handler's block strategy decides what happens. Every step is reported to the center
 * through LogReporter, and the boolean tells the trigger endpoint whether starting failed.
 */
package club.pritetro.job.core;

import club.pritetro.job.client.LogReporter;

import java.util.concurrent.ConcurrentHashMap;

public class JobExecutor {

	/**
	 * One thread per job name; an entry whose thread has died is replaced on the next trigger.
	 */
	private ConcurrentHashMap<String, JobThread> jobThreadRepository = new ConcurrentHashMap<String, JobThread>();

	private LogReporter logReporter;

	public JobExecutor(LogReporter logReporter) {
		this.logReporter = logReporter;
	}

	static final String TASK_THREAD_START_SUCCESS = "任务执行线程启动成功";

	public boolean execute(JobHanlder hanlder, JobTrigerInfo jobTrigerInfo) {
		try {
			JobThread thread = jobThreadRepository.get(jobTrigerInfo.getName());
			logReporter.report(jobTrigerInfo.getUuid(), jobTrigerInfo.getGroupId(), jobTrigerInfo.getName(), true, 0, "任务执行器执行成功");
			// With no thread yet, or with the last one finished, the new run starts at once
			// whatever the block strategy.
			if (thread == null || !thread.isAlive()) {
				thread = new JobThread(hanlder, jobTrigerInfo);
				jobThreadRepository.put(jobTrigerInfo.getName(), thread);
				thread.start();
				logReporter.report(jobTrigerInfo.getUuid(), jobTrigerInfo.getGroupId(), jobTrigerInfo.getName(), true, 0, TASK_THREAD_START_SUCCESS);
				return true;
			}

			switch (hanlder.blockStrategy()) {
			case SERIAL_EXECUTION:
				// wait for the running thread to finish before starting the next one
				do {
					logReporter.report(jobTrigerInfo.getUuid(), jobTrigerInfo.getGroupId(), jobTrigerInfo.getName(), true, 0, "任务执行线程串行等待中...");
					// This runs on the request's own thread, polling and reporting once a second,
					// so the trigger request does not return until the old run ends.
					Thread.sleep(1000L);
				} while (thread.isAlive());
				thread = new JobThread(hanlder, jobTrigerInfo);
				jobThreadRepository.put(jobTrigerInfo.getName(), thread);
				thread.start();
				logReporter.report(jobTrigerInfo.getUuid(), jobTrigerInfo.getGroupId(), jobTrigerInfo.getName(), true, 0, TASK_THREAD_START_SUCCESS);
				return true;
			case COVER_EARLY:
				// interrupt only sets the old thread's flag and the new thread starts at once, so
				// both may run together.
				thread.interrupt();
				logReporter.report(jobTrigerInfo.getUuid(), jobTrigerInfo.getGroupId(), jobTrigerInfo.getName(), true, 0, "旧任务执行线程中断成功");

				thread = new JobThread(hanlder, jobTrigerInfo);
				jobThreadRepository.put(jobTrigerInfo.getName(), thread);
				thread.start();
				logReporter.report(jobTrigerInfo.getUuid(), jobTrigerInfo.getGroupId(), jobTrigerInfo.getName(), true, 0, "新任务执行线程启动成功");
				return true;
			case DISCARD_LATER:
			default:
				logReporter.report(jobTrigerInfo.getUuid(), jobTrigerInfo.getGroupId(), jobTrigerInfo.getName(), true, 0, "存在任务执行线程,丢弃现有调度");
				// A discarded trigger still returns true, so the endpoint answers with success.
				break;
			}
		} catch (Exception e) {
			// Reached, for example, when the serial wait is interrupted; status 1 marks the
			// failure, and false makes the controller throw.
			logReporter.report(jobTrigerInfo.getUuid(), jobTrigerInfo.getGroupId(), jobTrigerInfo.getName(), false, 1, String.format("任务执行线程启动失败,原因:%s", e.getMessage()));
			return false;
		}
		return true;
	}

}
