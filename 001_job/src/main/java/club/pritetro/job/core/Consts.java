/*
 * Holds the strategy enums and endpoint paths shared by the client and the job center. Each route
 * strategy carries a NodeRouter that picks target addresses for a job id. Block and fail
 * strategies are labels found by name through match. Each constant holds one router instance, so
 * per-job state in the stateful routers is shared by every caller in the JVM.
 */
package club.pritetro.job.core;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.nutz.lang.Lang;
import org.nutz.lang.random.R;

public class Consts {

	private Consts() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Every router except MODULO indexes into the list, so it needs at least one node.
	 */
	public enum ExecutorRouteStrategyEnum {
		FIRST("第一个", (jobId, nodes) -> {
			return Lang.list(nodes.get(0));
		}), LAST("最后一个", (jobId, nodes) -> {
			return Lang.list(nodes.get(nodes.size() - 1));
		}), ROUND("轮询", new NodeRouter() {
			private ConcurrentHashMap<Long, Integer> routeCountEachJob = new ConcurrentHashMap<Long, Integer>();
			private long cacheValidTime = 0;

			// The map is wiped on the first call, because cacheValidTime starts at 0, and then
			// every 86,400,000 ms. A new job, or one whose count passed 1,000,000, restarts at a
			// random 0 to 99; otherwise the count goes up by one.
			private int index(long jobId) {
				if (System.currentTimeMillis() > cacheValidTime) {
					routeCountEachJob.clear();
					cacheValidTime = System.currentTimeMillis() + 1000 * 60 * 60 * 24;
				}
				Integer count = routeCountEachJob.get(jobId);
				count = (count == null || count > 1000000) ? (new Random().nextInt(100)) : ++count;
				routeCountEachJob.put(jobId, count);
				return count;
			}

			@Override
			public List<String> route(long jobId, List<String> nodes) {
				// Example: a count of 41 over 3 nodes gives 41 % 3 = 2, the third node; the next
				// call gives 42 % 3 = 0, the first.
				return Lang.list(nodes.get(index(jobId) % nodes.size()));
			}
		}), MODULO("取模全部触发", (jobId, nodes) -> {
			return nodes;
		}), RANDOM("随机", (jobId, nodes) -> {
			return Lang.list(nodes.get(R.random(0, nodes.size() - 1)));
		}), CONSISTENT_HASH("一致性HASH", new NodeRouter() {

			private int virtualNodeNum = 5;

			// Digest bytes 0 to 3 are read little-endian, so 0x01, 0x02, 0x03, 0x04 give
			// 0x04030201; the mask keeps the value within 0 to 2^32 - 1.
			private long hash(String key) {
				MessageDigest md5;
				try {
					md5 = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e) {
					throw Lang.wrapThrow(e);
				}
				md5.reset();
				byte[] keyBytes = null;
				try {
					keyBytes = key.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw Lang.wrapThrow(e);
				}
				md5.update(keyBytes);
				byte[] digest = md5.digest();
				long hashCode = ((long) (digest[3] & 0xff) << 24) | ((long) (digest[2] & 0xff) << 16) | ((long) (digest[1] & 0xff) << 8) | (digest[0] & 0xff);
				return hashCode & 0xffffffffL;
			}

			@Override
			public List<String> route(long jobId, List<String> nodes) {
				// The ring is rebuilt on each call with five points per address, so the result
				// depends on the node set and the job id, not on list order.
				TreeMap<Long, String> addressRing = new TreeMap<Long, String>();
				for (String address : nodes) {
					for (int i = 0; i < this.virtualNodeNum; i++) {
						long addressHash = hash("SHARD-" + address + "-NODE-" + i);
						addressRing.put(addressHash, address);
					}
				}
				long jobHash = hash(String.valueOf(jobId));
				// The job goes to the first ring point at or above its hash, wrapping to the
				// lowest point when none is higher.
				SortedMap<Long, String> lastRing = addressRing.tailMap(jobHash);
				if (!lastRing.isEmpty()) {
					return Lang.list(lastRing.get(lastRing.firstKey()));
				}
				return Lang.list(addressRing.firstEntry().getValue());
			}
		}), LEAST_FREQUENTLY_USED("最不经常使用", new NodeRouter() {
			private ConcurrentHashMap<Long, HashMap<String, Integer>> jobLfuMap = new ConcurrentHashMap<Long, HashMap<String, Integer>>();
			private long cacheValidTime = 0;

			@Override
			public List<String> route(long jobId, List<String> nodes) {
				if (System.currentTimeMillis() > cacheValidTime) {
					jobLfuMap.clear();
					cacheValidTime = System.currentTimeMillis() + 1000 * 60 * 60 * 24;
				}

				HashMap<String, Integer> lfuItemMap = jobLfuMap.computeIfAbsent(jobId, key -> new HashMap<String, Integer>());

				for (String address : nodes) {
					if (!lfuItemMap.containsKey(address) || lfuItemMap.get(address) > 1000000) {
						lfuItemMap.put(address, new Random().nextInt(nodes.size()));
					}
				}
				lfuItemMap.keySet().retainAll(nodes);
				List<Map.Entry<String, Integer>> lfuItemList = new ArrayList<Map.Entry<String, Integer>>(lfuItemMap.entrySet());
				// Ascending by count. The lowest entry is incremented in place, which writes
				// through to the map. Example: a=2, b=0, c=1 picks b, which becomes 1.
				Collections.sort(lfuItemList, (o1, o2) -> o1.getValue().compareTo(o2.getValue()));
				Map.Entry<String, Integer> addressItem = lfuItemList.get(0);
				addressItem.setValue(addressItem.getValue() + 1);
				return Lang.list(addressItem.getKey());
			}
		}), LEAST_RECENTLY_USED("最近最久未使用", new NodeRouter() {
			private ConcurrentHashMap<Long, LinkedHashMap<String, String>> jobLRUMap = new ConcurrentHashMap<Long, LinkedHashMap<String, String>>();
			private long cacheValidTime = 0;

			@Override
			public List<String> route(long jobId, List<String> nodes) {
				if (System.currentTimeMillis() > cacheValidTime) {
					jobLRUMap.clear();
					cacheValidTime = System.currentTimeMillis() + 1000 * 60 * 60 * 24;
				}
				// Access order: iteration starts at the least recently read entry, and containsKey
				// below does not count as a read.
				LinkedHashMap<String, String> lruItem = jobLRUMap.computeIfAbsent(jobId, key -> new LinkedHashMap<String, String>(16, 0.75f, true));
				for (String address : nodes) {
					if (!lruItem.containsKey(address)) {
						lruItem.put(address, address);
					}
				}
				lruItem.keySet().retainAll(nodes);
				// The get below counts as a read and moves the chosen node to the newest end.
				// Example: with a, b, c new, the call returns a and the order becomes b, c, a.
				String eldestKey = lruItem.entrySet().iterator().next().getKey();
				return Lang.list(lruItem.get(eldestKey));
			}
		});

		private String title;
		private NodeRouter router;

		ExecutorRouteStrategyEnum(String title, NodeRouter router) {
			this.title = title;
			this.router = router;
		}

		public String getTitle() {
			return title;
		}

		void setTitle(String title) {
			this.title = title;
		}

		public NodeRouter getRouter() {
			return router;
		}

		void setRouter(NodeRouter router) {
			this.router = router;
		}

	}

	public enum ExecutorBlockStrategyEnum {
		SERIAL_EXECUTION("单机串行"), DISCARD_LATER("丢弃后续调度"), COVER_EARLY("覆盖之前调度");

		private final String title;

		ExecutorBlockStrategyEnum(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * Matches the exact, case-sensitive constant name; null or an unknown name yields
		 * defaultItem, and the fail-strategy match below works the same way.
		 */
		public static ExecutorBlockStrategyEnum match(String name, ExecutorBlockStrategyEnum defaultItem) {
			if (name != null) {
				for (ExecutorBlockStrategyEnum item : ExecutorBlockStrategyEnum.values()) {
					if (item.name().equals(name)) {
						return item;
					}
				}
			}
			return defaultItem;
		}
	}

	public enum ExecutorFailStrategyEnum {
		FAIL_ALARM("失败告警"), FAIL_RETRY("失败重试");

		private final String title;

		ExecutorFailStrategyEnum(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public static ExecutorFailStrategyEnum match(String name, ExecutorFailStrategyEnum defaultItem) {
			if (name != null) {
				for (ExecutorFailStrategyEnum item : ExecutorFailStrategyEnum.values()) {
					if (item.name().equals(name)) {
						return item;
					}
				}
			}
			return defaultItem;
		}
	}
	
	/**
	 * The SERVER paths are appended to the center address with "%s/%s"; the CLIENT paths are
	 * JobTrigerController's mappings.
	 */
	public static final String CLIENT_TRIGER_ENDPONT = "job-triger";

	public static final String CLIENT_HEARTBEAT_ENDPONT = "job-triger-hb";

	public static final String SERVER_REGISTER_ENDPONT = "job-register";

	public static final String SERVER_LOG_ENDPONT = "log-report";

}
