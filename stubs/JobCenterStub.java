/*
 * Stand-in for the job center (the scheduling server outside this project), not a rebuild of it.
 * It answers POST /job-register and POST /log-report with 200 and prints each body it receives.
 * It schedules, routes and triggers nothing. Start: java stubs/JobCenterStub.java [port], default 8090.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class JobCenterStub {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/job-register", JobCenterStub::print);
		server.createContext("/log-report", JobCenterStub::print);
		server.start();
		System.out.println("job center stand-in on http://127.0.0.1:" + port);
	}

	static void print(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}

}
