/*
 * Defines an example job triggered every five seconds by its cron expression, whose handler only
 * logs the trigger info as JSON; the strategy methods pick random routing, early-cover blocking
 * and alarm on failure.
 */
package club.pritetro.job.example;

import club.pritetro.job.core.Consts.ExecutorBlockStrategyEnum;
import club.pritetro.job.core.Consts.ExecutorFailStrategyEnum;
import club.pritetro.job.core.Consts.ExecutorRouteStrategyEnum;
import club.pritetro.job.core.Job;
import club.pritetro.job.core.JobHanlder;
import club.pritetro.job.core.JobTrigerInfo;

import org.nutz.json.Json;
import org.nutz.log.Log;
import org.nutz.log.Logs;

@Job(cron = "0/5 * * * * ?", description = "测试一下", value = "ttt")
public class TestJob implements JobHanlder {

	Log log = Logs.get();

	public void exec(JobTrigerInfo info) {
		// Serializes the whole trigger info, so every field it carries appears in the debug log.
		log.debug(Json.toJson(info));
	}

	public ExecutorRouteStrategyEnum routeStrategy() {
		return ExecutorRouteStrategyEnum.RANDOM;
	}

	public ExecutorBlockStrategyEnum blockStrategy() {
		return ExecutorBlockStrategyEnum.COVER_EARLY;
	}

	public ExecutorFailStrategyEnum failStrategy() {
		return ExecutorFailStrategyEnum.FAIL_ALARM;
	}

}
