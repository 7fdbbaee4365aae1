/*
 * Test DAO whose single template StartupTest expects to break startup, with brokenScript() named
 * in the log.
 */
package com.jalsania.springboot.data.test.badjs;

import com.jalsania.springboot.data.annotation.Model;

@Model(Object.class)
public interface BadJsDao {
    /**
     * <pre>
     * SELECT {@append (}
     * </pre>
     */
    int brokenScript();
}
