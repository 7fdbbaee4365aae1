/*
 * Annotation for a configuration type that imports Beans and IotServiceRegistrarSupport into the
 * Spring context; provides lists Provide groups and uses lists classes, both empty by default.
 */
package com.jalsania.springboot.iot.annotation;

import com.jalsania.springboot.iot.Beans;
import com.jalsania.springboot.iot.IotServiceRegistrarSupport;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({Beans.class, IotServiceRegistrarSupport.class})
public @interface EnableIotService {
    Provide[] provides() default {};
    Class[] uses() default {};
}
