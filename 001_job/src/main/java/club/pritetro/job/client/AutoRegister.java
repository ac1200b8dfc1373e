/*
 * Periodically registers this application's job handlers with the job center. The first context
 * refresh starts one repeating task. Each run scans the context for JobHanlder beans and turns
 * those carrying @Job into JobInfo entries with cron, description, name and strategies. It wraps
 * them with this node's group, description, ip and port and posts the JSON to the center's
 * register endpoint. A failed post is only logged, and registration simply repeats on the next
 * period.
 */
package club.pritetro.job.client;

import club.pritetro.job.core.Consts;
import club.pritetro.job.core.Job;
import club.pritetro.job.core.JobHanlder;
import club.pritetro.job.core.JobRegisterInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.nutz.http.Header;
import org.nutz.http.Http;
import org.nutz.http.Response;
import org.nutz.json.Json;
import org.nutz.lang.ContinueLoop;
import org.nutz.lang.Each;
import org.nutz.lang.ExitLoop;
import org.nutz.lang.Lang;
import org.nutz.lang.LoopException;
import org.nutz.lang.Tasks;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * 自动注册定时任务到调度中心
 */
public class AutoRegister implements ApplicationListener<ContextRefreshedEvent> {

	JobCenter jobCenter;
	String group;
	String description;
	int port;
	String ip;
	long rate;
	/**
	 * Set on the first refresh so that later refresh events never schedule a second repeating
	 * task.
	 */
	boolean scheduled;

	public AutoRegister(JobCenter jobCenter, String group, String description, String ip, int port, long rate) {
		this.jobCenter = jobCenter;
		this.group = group;
		this.description = description;
		this.ip = ip;
		this.port = port;
		this.rate = rate;
	}

	Log log = Logs.get();

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		if (scheduled) {
			return;
		}
		scheduled = true;
		Tasks.scheduleAtFixedRate(() -> {
			ApplicationContext context = event.getApplicationContext();
			// Beans are read again on every run, so handlers that appear in the context later are
			// registered on the next period.
			Map<String, JobHanlder> jobs = context.getBeansOfType(JobHanlder.class);
			log.debugf("found %d jobs in context", jobs.size());
			List<JobRegisterInfo.JobInfo> infos = new ArrayList<>();
			Lang.each(jobs, new Each<JobHanlder>() {
				public void invoke(int index, JobHanlder hanlder, int length) throws ExitLoop, ContinueLoop, LoopException {
					// A handler whose class has no @Job, directly or inherited, is skipped and
					// never reaches the center.
					Job job = hanlder.getClass().getAnnotation(Job.class);
					if (job != null) {
						JobRegisterInfo.JobInfo info = new JobRegisterInfo.JobInfo();
						info.setCron(job.cron());
						info.setDescription(job.description());
						info.setName(job.value());
						info.setBlockStrategy(hanlder.blockStrategy());
						info.setFailStrategy(hanlder.failStrategy());
						info.setRouteStrategy(hanlder.routeStrategy());
						infos.add(info);
					}
				}
			});

			JobRegisterInfo registerInfo = new JobRegisterInfo();
			registerInfo.setGroup(group);
			registerInfo.setDescription(description);
			registerInfo.setIp(ip);
			registerInfo.setPort(port);
			registerInfo.setJobInfos(infos);

			try {
				// The URL is the center address and the endpoint joined by a slash, with a 5000
				// timeout; any exception, such as a refused connection, falls into the catch
				// below.
				Response response = Http.post3(String.format("%s/%s", jobCenter.getAddress(), Consts.SERVER_REGISTER_ENDPONT), Json.toJson(registerInfo), Header.create().asJsonContentType(), 5000);

				if (response.isOK()) {
					log.debugf("register %d jobs to jobcenter", jobs.size());
				} else {
					log.debugf("register jobs fail with code: %d", response.getStatus());
				}
			} catch (Exception e) {
				log.debugf("register jobs fail: %s", e.getMessage());
			}

		}, rate);
	}

}
