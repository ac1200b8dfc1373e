/*
 * Builds the client beans from properties in a chain: job.center.address makes the JobCenter,
 * which feeds a LogReporter, which feeds the JobExecutor. AutoRegister gets the same JobCenter
 * plus group, description, ip, port and rate. @Import adds JobTrigerController to the context as
 * well.
 */
package club.pritetro.job.client;

import club.pritetro.job.core.JobExecutor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * 创建任务客户端的组件
 */
@Configuration
@Import(JobTrigerController.class)
public class JobClientConfiguration {

	@Bean
	public JobCenter jobCenter(@Value("${job.center.address}") String address) {
		return new JobCenter(address);
	}

	@Bean
	public LogReporter logReporter(JobCenter jobCenter) {
		return new LogReporter(jobCenter);
	}

	@Bean
	public JobExecutor jobExecutor(LogReporter logReporter) {
		return new JobExecutor(logReporter);
	}

	/**
	 * server.port falls back to 8080 when unset; the job.* keys have no default here.
	 */
	@Bean
	public AutoRegister autoRegister(JobCenter jobCenter, @Value("${job.group}") String group, @Value("${job.description}") String description,
			@Value("${job.ip}") String ip, @Value("${server.port:8080}") int port, @Value("${job.rate}") long rate) {
		return new AutoRegister(jobCenter, group, description, ip, port, rate);
	}

}
