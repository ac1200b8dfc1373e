/*
 * Defines an example job that its cron expression fires at second zero of every minute. The job
 * logs its trigger info as JSON, waits ten seconds, then reports completion through the injected
 * log reporter.
 */
package club.pritetro.job.example;

import club.pritetro.job.client.LogReporter;
import club.pritetro.job.core.Consts.ExecutorBlockStrategyEnum;
import club.pritetro.job.core.Consts.ExecutorFailStrategyEnum;
import club.pritetro.job.core.Consts.ExecutorRouteStrategyEnum;
import club.pritetro.job.core.Job;
import club.pritetro.job.core.JobHanlder;
import club.pritetro.job.core.JobTrigerInfo;

import org.nutz.json.Json;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.springframework.beans.factory.annotation.Autowired;

@Job(cron = "0 * * * * ?", description = "测试一下集群", value = "testClusterJob")
public class TestAysnJob implements JobHanlder {

	Log log = Logs.get();

	/**
	 * Filled by Spring injection; exec calls it on every run.
	 */
	@Autowired
	LogReporter logReporter;

	public ExecutorRouteStrategyEnum routeStrategy() {
		return ExecutorRouteStrategyEnum.MODULO;
	}

	public ExecutorBlockStrategyEnum blockStrategy() {
		return ExecutorBlockStrategyEnum.COVER_EARLY;
	}

	public ExecutorFailStrategyEnum failStrategy() {
		return ExecutorFailStrategyEnum.FAIL_ALARM;
	}

	public void exec(JobTrigerInfo info) {
		log.debug(Json.toJson(info));
		try {
			// Waits 1000 * 10 = 10,000 ms to stand in for a long task.
			Thread.sleep(1000 * 10);
		} catch (InterruptedException e) {
			log.debug(e);
			// Restores the interrupt flag cleared by the catch so callers can still detect it.
			Thread.currentThread().interrupt();
		}
		// Reached on both the normal and interrupted paths, so success is reported either way.
		logReporter.report(info.getUuid(), info.getGroupId(), info.getName(), true, 0, "任务执行完成!");
	}

}
