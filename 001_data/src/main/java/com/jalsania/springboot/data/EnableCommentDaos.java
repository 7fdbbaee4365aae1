/*
 * Container for several EnableCommentDao annotations; importing it loads the shared beans and the
 * registrar, which reads every entry in value for packages.
 */
package com.jalsania.springboot.data;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
@Import({Beans.class, DaoImplRegistrarSupport.class})

public @interface EnableCommentDaos {
    EnableCommentDao[] value();
}
