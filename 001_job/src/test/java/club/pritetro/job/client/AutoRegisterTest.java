/*
 * Checks that AutoRegister keeps trying to register. The first address points at an unreachable
 * port, and later ones point at a RecordingCenter.
 */
package club.pritetro.job.client;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

class AutoRegisterTest {

	@Test
	void registersAgainAfterTheCenterWasUnreachable() throws Exception {
		RecordingCenter center = new RecordingCenter();
		JobCenter jobCenter = new JobCenter("http://127.0.0.1:1") {
			int calls;

			@Override
			public String getAddress() {
				// Only the first call sees port 1; every later call gets the live center.
				return calls++ == 0 ? address : center.getAddress();
			}
		};
		try (GenericApplicationContext context = new GenericApplicationContext()) {
			context.registerBean(AutoRegister.class, () -> new AutoRegister(jobCenter, "retry-group", "d", "127.0.0.1", 8080, 1));
			context.refresh();
			center.await("/job-register", "retry-group");
		}
	}

}
