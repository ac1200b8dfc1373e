package club.pritetro.job.client;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 测试用调度中心: 在 127.0.0.1 上记录收到的每个请求
 */
public class RecordingCenter {

	HttpServer server;
	/**
	 * Each entry is {path, UTF-8 body}; copy-on-write lets await iterate while the server thread
	 * appends.
	 */
	List<String[]> received = new CopyOnWriteArrayList<>();

	public RecordingCenter() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received.add(new String[] { exchange.getRequestURI().getPath(), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) });
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * 等待最多15秒, 返回发到 path 且含有全部 texts 的请求体
	 */
	public String await(String path, String... texts) throws InterruptedException {
		// 150 rounds of 100 ms give the 15 s limit. A request matches when its path is equal and
		// its body contains every text.
		for (int i = 0; i < 150; i++) {
			for (String[] request : received) {
				if (request[0].equals(path) && List.of(texts).stream().allMatch(request[1]::contains)) {
					return request[1];
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError(String.format("%s 没有收到 %s", path, List.of(texts)));
	}

}
