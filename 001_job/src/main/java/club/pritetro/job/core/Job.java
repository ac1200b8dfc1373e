/*
 * Marks a handler class as a schedulable job with its name, description and cron expression, which
 * AutoRegister reads at runtime.
 */
package club.pritetro.job.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Component
public @interface Job {

	String value() default "";

	String description();

	String cron();

}
