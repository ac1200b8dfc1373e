/*
 * Runs one handler call with its trigger info on a thread of its own, so the caller returns at
 * once.
 */
package club.pritetro.job.core;

public class JobThread extends Thread {

	private JobHanlder handler;
	private JobTrigerInfo jobTrigerInfo;

	public JobThread(JobHanlder hanlder, JobTrigerInfo jobTrigerInfo) {
		this.handler = hanlder;
		this.jobTrigerInfo = jobTrigerInfo;
	}

	@Override
	public void run() {
		handler.exec(jobTrigerInfo);
	}

}
