/*
 * Picks the node addresses that a job run is sent to.
 */
package club.pritetro.job.core;

import java.util.List;

public interface NodeRouter {

	List<String> route(long jobId, List<String> nodes);

}
