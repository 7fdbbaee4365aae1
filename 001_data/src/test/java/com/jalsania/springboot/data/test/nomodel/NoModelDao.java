package com.jalsania.springboot.data.test.nomodel;

/**
 * Has no .comment.properties file, so StartupTest expects startup to fail.
 */
public interface NoModelDao {
    /**
     * <pre>
     * SELECT 1
     * </pre>
     */
    int one();
}
