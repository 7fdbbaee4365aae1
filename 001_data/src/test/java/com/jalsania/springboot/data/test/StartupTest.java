/*
 * Checks that broken DAO setups stop the Spring context from starting. The failure shows either as
 * an exception message or as a log line naming the failing method.
 */
package com.jalsania.springboot.data.test;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalsania.springboot.data.EnableCommentDao;
import com.jalsania.springboot.data.test.badjs.BadJsDao;
import com.jalsania.springboot.data.test.badtag.BadTagDao;
import com.jalsania.springboot.data.test.nomodel.NoModelDao;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.core.NestedExceptionUtils;

@ExtendWith(OutputCaptureExtension.class)
class StartupTest {

    @EnableCommentDao(NoModelDao.class)
    static class NoProperties {
    }

    @EnableCommentDao(BadTagDao.class)
    static class BadTag {
    }

    @EnableCommentDao(BadJsDao.class)
    static class BadJs {
    }

    /**
     * Asserts that startup throws, then unwraps the exception to its deepest cause; web is off and
     * the data type property is none.
     */
    static Throwable start(Class<?> config) {
        return NestedExceptionUtils.getMostSpecificCause(assertThrows(Exception.class, () -> new SpringApplicationBuilder(config)
                .web(WebApplicationType.NONE).properties("jalsania.springboot.data.type=none").run()));
    }

    @Test
    void daoWithoutPropertiesStopsStartup() {
        // NoModelDao has no @Model, and startup fails with a message about its comment properties
        // file.
        assertTrue(start(NoProperties.class).getMessage()
                .contains("NoModelDao.comment.properties not exist! please check [comment-helper]"));
    }

    @Test
    void brokenTemplateStopsStartupNamingTheMethod(CapturedOutput output) {
        // Only the captured log is checked here: each failure must name the DAO method whose
        // template broke.
        start(BadTag.class);
        assertTrue(output.getOut().contains("BadTagDao.countWithoutSelect()"));
        start(BadJs.class);
        assertTrue(output.getOut().contains("BadJsDao.brokenScript()"));
    }
}
