/*
 * Mapper bound to UserRole whose only query reaches the user table through $.user and the prefix
 * derived for UserRole; MybatisDaoTest expects a count of four.
 */
package com.jalsania.springboot.data.test.mybatis;

import com.jalsania.springboot.data.annotation.Model;
import com.jalsania.springboot.data.annotation.SQL;
import com.jalsania.springboot.data.test.jpa.UserRole;

import org.apache.ibatis.annotations.Mapper;

@Mapper
@Model(UserRole.class)
public interface UserRoleMapper {
    /**
     * <pre>
     * SELECT COUNT(*) FROM $.user
     * </pre>
     */
    @SQL
    long countUsers();
}
