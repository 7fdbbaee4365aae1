/*
 * Runs the @SQL and @MSQL MyBatis handlers on the same t_user data, with the type set to mybatis.
 */
package com.jalsania.springboot.data.test.mybatis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.jalsania.springboot.data.test.jpa.User;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(classes = MybatisApp.class, properties = "jalsania.springboot.data.type=mybatis")
class MybatisDaoTest {
    @Autowired
    UserMapper userMapper;
    @Autowired
    UserRoleMapper userRoleMapper;
    @Autowired
    JdbcTemplate jdbcTemplate;

    @Test
    void sqlMethods() {
        // @MaxResults(2) keeps only the first two matches.
        assertEquals(Arrays.asList("ann", "bob"), userMapper.list(20).stream().map(User::getUserName).collect(Collectors.toList()));
        assertEquals(4L, userMapper.count());
        // Page 1 of size 3 over four rows holds just the last row.
        Page<JSONObject> page = userMapper.page(PageRequest.of(1, 3));
        assertEquals(4, page.getTotalElements());
        assertEquals("dan", page.getContent().get(0).get("user_name"));
        assertEquals("bob", userMapper.camel(2L).get("userName"));
        // The order text is inserted raw, line break included; the javacode limit of 1 then keeps
        // only the top row.
        assertEquals(Arrays.asList("dan"), userMapper.firstName("ORDER BY id\nDESC"));
        // $.user under the UserRole prefix still reaches the user table.
        assertEquals(4L, userRoleMapper.countUsers());
    }

    @Test
    void updateCommits() {
        assertEquals(1, userMapper.setAge(2L, 26));
        // Checked with JdbcTemplate to show that the update is visible outside the mapper.
        assertEquals(26, jdbcTemplate.queryForObject("SELECT age FROM t_user WHERE id = 2", Integer.class));
    }

    @Test
    void mybatisDynamicSql() {
        assertEquals(Arrays.asList(2L), userMapper.byName("bob").stream().map(User::getId).collect(Collectors.toList()));
        // A null name drops the <where> condition, and all rows come back.
        assertEquals(4, userMapper.byName(null).size());
    }
}
