/*
 * Serves the two HTTP endpoints that the job center calls on this node: a trigger that hands a
 * named job to the JobExecutor, and a heartbeat. The context, injected through
 * ApplicationContextAware, supplies both the executor and the handler beans.
 */
package club.pritetro.job.client;

import club.pritetro.job.core.Consts;
import club.pritetro.job.core.JobExecutor;
import club.pritetro.job.core.JobHanlder;
import club.pritetro.job.core.JobTrigerInfo;

import java.util.Map;

import org.nutz.lang.Lang;
import org.nutz.log.Logs;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * 执行定时任务
 */
@Controller
public class JobTrigerController implements ApplicationContextAware {

	ApplicationContext applicationContext;

	@PostMapping(value = Consts.CLIENT_TRIGER_ENDPONT)
	@ResponseBody
	public int triger(@RequestBody JobTrigerInfo info) {
		JobExecutor executor = applicationContext.getBean(JobExecutor.class);
		Map<String, JobHanlder> jobs = applicationContext.getBeansOfType(JobHanlder.class);
		// The trigger name must equal a JobHanlder bean name. An unknown name, or a false result
		// from the executor, is thrown, so the request fails instead of returning 1.
		JobHanlder hanlder = jobs.get(info.getName());
		if (hanlder == null) {
			throw Lang.makeThrow("没有对应的job处理器 %s", info.getName());
		}
		if (!executor.execute(hanlder, info)) {
			throw Lang.makeThrow("任务执行器执行失败 %s", info.getName());
		}
		return 1;
	}

	/**
	 * Empty body; the 200 status alone tells the caller that the node is up.
	 */
	@GetMapping(value = Consts.CLIENT_HEARTBEAT_ENDPONT)
	@ResponseStatus(HttpStatus.OK)
	public void ping() {
		Logs.get().debug("ping....");
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

}
