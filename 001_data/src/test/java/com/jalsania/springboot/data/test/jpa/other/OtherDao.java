package com.jalsania.springboot.data.test.jpa.other;

import com.jalsania.springboot.data.annotation.Model;
import com.jalsania.springboot.data.test.jpa.User;

@Model(User.class)
public interface OtherDao {
    /**
     * <pre>
     * SELECT COUNT(*) FROM T
     * </pre>
     */
    int count();
}
