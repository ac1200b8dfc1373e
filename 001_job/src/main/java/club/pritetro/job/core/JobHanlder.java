/*
 * Implemented by each job: exec does the work, and the three strategies steer registration and
 * execution.
 */
package club.pritetro.job.core;

public interface JobHanlder {

	void exec(JobTrigerInfo param);

	Consts.ExecutorRouteStrategyEnum routeStrategy();

	Consts.ExecutorBlockStrategyEnum blockStrategy();

	Consts.ExecutorFailStrategyEnum failStrategy();

}
