/*
 * Payload a node sends when it registers with the job center. It says who the node is (group,
 * description, ip, port) and holds one JobInfo per hosted job, each with its cron expression and
 * its route, block and fail strategies. Plain getters and setters let a JSON mapper fill and read
 * it. The example application test parses a /job-register body back into this class with Nutz
 * Json.
 */
package club.pritetro.job.core;

import java.util.List;

/**
 * 注册到调度中心的节点及其任务
 */
public class JobRegisterInfo {

	private String group;
	private String description;
	private String ip;
	private int port;
	private List<JobInfo> jobInfos;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public List<JobInfo> getJobInfos() {
		return jobInfos;
	}

	public void setJobInfos(List<JobInfo> jobInfos) {
		this.jobInfos = jobInfos;
	}

	/**
	 * One registered job. Its name is what a trigger request later carries to select it, as the
	 * example test does with ttt.
	 */
	public static class JobInfo {

		private String name;
		private String cron;
		private String description;
		/**
		 * Typed as the Consts enums. After parsing, the example test expects RANDOM for ttt, and
		 * MODULO with COVER_EARLY for testClusterJob.
		 */
		private Consts.ExecutorRouteStrategyEnum routeStrategy;
		private Consts.ExecutorBlockStrategyEnum blockStrategy;
		private Consts.ExecutorFailStrategyEnum failStrategy;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCron() {
			return cron;
		}

		public void setCron(String cron) {
			this.cron = cron;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public Consts.ExecutorRouteStrategyEnum getRouteStrategy() {
			return routeStrategy;
		}

		public void setRouteStrategy(Consts.ExecutorRouteStrategyEnum routeStrategy) {
			this.routeStrategy = routeStrategy;
		}

		public Consts.ExecutorBlockStrategyEnum getBlockStrategy() {
			return blockStrategy;
		}

		public void setBlockStrategy(Consts.ExecutorBlockStrategyEnum blockStrategy) {
			this.blockStrategy = blockStrategy;
		}

		public Consts.ExecutorFailStrategyEnum getFailStrategy() {
			return failStrategy;
		}

		public void setFailStrategy(Consts.ExecutorFailStrategyEnum failStrategy) {
			this.failStrategy = failStrategy;
		}

	}

}
