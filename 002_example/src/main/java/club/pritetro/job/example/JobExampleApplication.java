/*
 * Starts the Spring Boot application that hosts the example job handlers, passing command-line
 * arguments through to Spring.
 */
package club.pritetro.job.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 测试启动
 */
@SpringBootApplication
public class JobExampleApplication {
	public static void main(String[] args) throws Exception {
		SpringApplication.run(JobExampleApplication.class, args);
	}
}
