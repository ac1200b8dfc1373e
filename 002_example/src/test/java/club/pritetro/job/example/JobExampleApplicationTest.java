/*
 * Boots the example application on a random port with job.center.address aimed at a
 * RecordingCenter, then checks what it registers and how its endpoints answer. A trigger of ttt
 * must return 1 and produce a log report. An unknown name must give an error status, and
 * /job-triger-hb must answer 200.
 */
package club.pritetro.job.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import club.pritetro.job.client.RecordingCenter;
import club.pritetro.job.core.Consts.ExecutorBlockStrategyEnum;
import club.pritetro.job.core.Consts.ExecutorRouteStrategyEnum;
import club.pritetro.job.core.JobRegisterInfo;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.nutz.json.Json;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class JobExampleApplicationTest {

	static RecordingCenter center;

	@DynamicPropertySource
	static void jobCenter(DynamicPropertyRegistry registry) throws Exception {
		center = new RecordingCenter();
		registry.add("job.center.address", center::getAddress);
	}

	@Autowired
	TestRestTemplate rest;

	@Test
	void registersBothExampleJobs() throws Exception {
		// Waits for a register body naming both jobs, then indexes JobInfo by name; toMap throws
		// on a duplicate name.
		JobRegisterInfo registerInfo = Json.fromJson(JobRegisterInfo.class, center.await("/job-register", "testClusterJob", "ttt"));
		Map<String, JobRegisterInfo.JobInfo> jobs = registerInfo.getJobInfos().stream().collect(Collectors.toMap(JobRegisterInfo.JobInfo::getName, info -> info));
		assertEquals("0/5 * * * * ?", jobs.get("ttt").getCron());
		assertEquals(ExecutorRouteStrategyEnum.RANDOM, jobs.get("ttt").getRouteStrategy());
		assertEquals("0 * * * * ?", jobs.get("testClusterJob").getCron());
		assertEquals(ExecutorRouteStrategyEnum.MODULO, jobs.get("testClusterJob").getRouteStrategy());
		assertEquals(ExecutorBlockStrategyEnum.COVER_EARLY, jobs.get("testClusterJob").getBlockStrategy());
	}

	@Test
	void trigerRunsTheJobAndReportsLogs() throws Exception {
		// The map mirrors the JobTrigerInfo fields. The endpoint answers the string 1, and the
		// run's log report carries uuid u1.
		assertEquals("1", rest.postForObject("/job-triger", Map.of("uuid", "u1", "groupId", 1, "name", "ttt"), String.class));
		center.await("/log-report", "\"u1\"", "任务执行线程启动成功");
	}

	@Test
	void unknownJobIsAnError() {
		assertTrue(rest.postForEntity("/job-triger", Map.of("uuid", "u2", "groupId", 1, "name", "nope"), String.class).getStatusCode().isError());
	}

	@Test
	void heartbeatAnswersOk() {
		assertEquals(HttpStatus.OK, rest.getForEntity("/job-triger-hb", String.class).getStatusCode());
	}

}
