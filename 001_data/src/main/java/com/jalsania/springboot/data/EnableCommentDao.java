/*
 * Repeatable runtime annotation that, put on a configuration class, imports Beans and
 * DaoImplRegistrarSupport. It carries value, tablePrefix and basePackages for them to use.
 */
package com.jalsania.springboot.data;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
@Repeatable(EnableCommentDaos.class)
@Import({Beans.class, DaoImplRegistrarSupport.class})
public @interface EnableCommentDao {
    // Empty by default; DataExampleApp passes BookDao.class here.
    Class<?>[] value() default {};

    String tablePrefix() default "";

    String[] basePackages() default {};
}
