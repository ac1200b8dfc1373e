/*
 * Sends one execution log record per call to the job center as a JSON map of uuid, job, success,
 * status, groupId and msg.
 */
package club.pritetro.job.client;

import club.pritetro.job.core.Consts;

import org.nutz.http.Header;
import org.nutz.http.Http;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;
import org.nutz.log.Logs;

/**
 * 调度日志上报
 *
 */
public class LogReporter {

	JobCenter jobCenter;

	public LogReporter(JobCenter jobCenter) {
		this.jobCenter = jobCenter;
	}

	public void report(String uuid, long groupId, String job, boolean success, int status, String message) {
		// Every failure is caught and logged at debug, so reporting never breaks the execution
		// that calls it.
		try {
			Http.post3(String.format("%s/%s", jobCenter.getAddress(), Consts.SERVER_LOG_ENDPONT),
					Json.toJson(NutMap.NEW().addv("uuid", uuid).addv("job", job).addv("success", success).addv("status", status).addv("groupId", groupId).addv("msg", message)),
					Header.create().asJsonContentType(), 5000);
		} catch (Exception e) {
			Logs.get().debugf("report log fail: %s", e.getMessage());
		}
	}

}
