package com.jalsania.springboot.data.test.jpa.other;

import com.jalsania.springboot.data.annotation.Model;
import com.jalsania.springboot.data.test.jpa.UserRole;

/**
 * The UserRole model gives prefix t_, so $.user reads t_user.
 */
@Model(UserRole.class)
public interface OtherDao {
    /**
     * <pre>
     * SELECT COUNT(*) FROM $.user
     * </pre>
     */
    int count();
}
