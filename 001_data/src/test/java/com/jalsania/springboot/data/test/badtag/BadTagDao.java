package com.jalsania.springboot.data.test.badtag;

import com.jalsania.springboot.data.annotation.Model;

/**
 * A COUNT SQL tag with no SELECT is rejected while parsing.
 */
@Model(Object.class)
public interface BadTagDao {
    /**
     * <pre>
     * FROM T -- COUNT SQL
     * </pre>
     */
    int countWithoutSelect();
}
