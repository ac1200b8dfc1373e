/*
 * Wraps the job center's base URL; tests override getAddress to redirect calls.
 */
package club.pritetro.job.client;

/**
 * 调度中心地址, 如 http://127.0.0.1:8090
 */
public class JobCenter {

	String address;

	public JobCenter(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

}
