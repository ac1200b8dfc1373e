/*
 * Tests each routing strategy over nodes a, b and c, and the name matching of the block and fail
 * enums. Routers come from getRouter() on enum constants, so per-job history built in one test
 * stays for later ones. leastUsedRoutersForgetRemovedNodes uses job id 8, apart from the id 7
 * history the other tests build.
 */
package club.pritetro.job.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import club.pritetro.job.core.Consts.ExecutorBlockStrategyEnum;
import club.pritetro.job.core.Consts.ExecutorFailStrategyEnum;
import club.pritetro.job.core.Consts.ExecutorRouteStrategyEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConstsTest {

	List<String> nodes = List.of("a", "b", "c");

	/**
	 * Routes jobId over the three nodes, requires exactly one pick and returns it.
	 */
	String routeOne(ExecutorRouteStrategyEnum strategy, long jobId) {
		List<String> picked = strategy.getRouter().route(jobId, nodes);
		assertEquals(1, picked.size());
		return picked.get(0);
	}

	@Test
	void routeStrategiesPickNodes() {
		assertEquals("a", routeOne(ExecutorRouteStrategyEnum.FIRST, 7));
		assertEquals("c", routeOne(ExecutorRouteStrategyEnum.LAST, 7));
		// MODULO returns the whole list rather than one node.
		assertEquals(nodes, ExecutorRouteStrategyEnum.MODULO.getRouter().route(7, nodes));
		assertTrue(nodes.contains(routeOne(ExecutorRouteStrategyEnum.RANDOM, 7)));
		assertEquals(routeOne(ExecutorRouteStrategyEnum.CONSISTENT_HASH, 7), routeOne(ExecutorRouteStrategyEnum.CONSISTENT_HASH, 7));
		// ROUND advances one node per call. If this pick is b at index 1, the next must be
		// nodes.get(2) = c; after c it wraps to a.
		int round = nodes.indexOf(routeOne(ExecutorRouteStrategyEnum.ROUND, 7));
		assertEquals(nodes.get((round + 1) % 3), routeOne(ExecutorRouteStrategyEnum.ROUND, 7));
	}

	@Test
	void leastFrequentlyUsedSpreadsCallsOverAllNodes() {
		Map<String, Integer> counts = new HashMap<>();
		// 300 picks over 3 nodes average 100 each. LFU must reach all three and keep the max minus
		// min within 3.
		for (int i = 0; i < 300; i++) {
			counts.merge(routeOne(ExecutorRouteStrategyEnum.LEAST_FREQUENTLY_USED, 7), 1, Integer::sum);
		}
		assertEquals(3, counts.size());
		assertTrue(Collections.max(counts.values()) - Collections.min(counts.values()) <= 3, counts.toString());
	}

	@Test
	void leastUsedRoutersForgetRemovedNodes() {
		// Job 8 first sees a, b and c, then only a. The router must keep answering a and never
		// return a node that is no longer in the list.
		ExecutorRouteStrategyEnum.LEAST_FREQUENTLY_USED.getRouter().route(8, nodes);
		for (int i = 0; i < 10; i++) {
			assertEquals(List.of("a"), ExecutorRouteStrategyEnum.LEAST_FREQUENTLY_USED.getRouter().route(8, List.of("a")));
		}
		// LRU for job 8 first gives a. Over a and c, c was never returned, so it is the one used
		// longest ago.
		assertEquals("a", routeOne(ExecutorRouteStrategyEnum.LEAST_RECENTLY_USED, 8));
		assertEquals(List.of("c"), ExecutorRouteStrategyEnum.LEAST_RECENTLY_USED.getRouter().route(8, List.of("a", "c")));
	}

	@Test
	void leastRecentlyUsedReturnsTheNodeReturnedLongestAgo() {
		List<String> picked = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			picked.add(routeOne(ExecutorRouteStrategyEnum.LEAST_RECENTLY_USED, 7));
		}
		// The first three picks cover every node, then repeat in the same order, e.g. b, c, a, b,
		// c, a.
		assertEquals(3, new HashSet<>(picked.subList(0, 3)).size());
		assertEquals(picked.subList(0, 3), picked.subList(3, 6));
	}

	@Test
	void strategiesMatchByNameOrFallBack() {
		// match needs the exact constant name. A different name such as cover or retry, or null,
		// yields the fallback argument.
		assertEquals(ExecutorBlockStrategyEnum.COVER_EARLY, ExecutorBlockStrategyEnum.match("COVER_EARLY", ExecutorBlockStrategyEnum.SERIAL_EXECUTION));
		assertEquals(ExecutorBlockStrategyEnum.SERIAL_EXECUTION, ExecutorBlockStrategyEnum.match("cover", ExecutorBlockStrategyEnum.SERIAL_EXECUTION));
		assertEquals(ExecutorBlockStrategyEnum.SERIAL_EXECUTION, ExecutorBlockStrategyEnum.match(null, ExecutorBlockStrategyEnum.SERIAL_EXECUTION));
		assertEquals(ExecutorFailStrategyEnum.FAIL_RETRY, ExecutorFailStrategyEnum.match("FAIL_RETRY", ExecutorFailStrategyEnum.FAIL_ALARM));
		assertEquals(ExecutorFailStrategyEnum.FAIL_ALARM, ExecutorFailStrategyEnum.match("retry", ExecutorFailStrategyEnum.FAIL_ALARM));
		assertEquals(ExecutorFailStrategyEnum.FAIL_ALARM, ExecutorFailStrategyEnum.match(null, ExecutorFailStrategyEnum.FAIL_ALARM));
	}

}
