/*
 * Body the job center posts to trigger one run: uuid tags that run's log reports, while groupId
 * and name identify the job.
 */
package club.pritetro.job.core;

/**
 * 调度中心触发任务的参数
 */
public class JobTrigerInfo {

	private String uuid;
	private long groupId;
	private String name;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
