/*
 * Runs the JPA handlers against the t_user table of JpaApp, covering entity, JSON, scalar and
 * paged results, updates and HQL.
 */
package com.jalsania.springboot.data.test.jpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.jalsania.springboot.data.test.jpa.dao.NotADao;
import com.jalsania.springboot.data.test.jpa.dao.UserDao;
import com.jalsania.springboot.data.test.jpa.other.OtherDao;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(classes = JpaApp.class)
class JpaDaoTest {
    @Autowired
    ApplicationContext context;
    @Autowired
    UserDao userDao;
    @Autowired
    JdbcTemplate jdbcTemplate;

    @Test
    void registersOneBeanPerInterfaceOfEachAnnotation() {
        // OtherDao is outside the scanned package yet exists as a bean; its $.user query counts
        // the four users.
        assertEquals(4, context.getBean(OtherDao.class).count());
        // NotADao is a class, and no bean is made for it.
        assertEquals(0, context.getBeanNamesForType(NotADao.class).length);
    }

    @Test
    void listsEntitiesWithIfTag() {
        // Ages of 30 or more match ids 1 and 3; a null minAge drops the -- if line and returns all
        // four rows.
        assertEquals(Arrays.asList(1L, 3L), userDao.findByAge(30).stream().map(User::getId).collect(Collectors.toList()));
        assertEquals(4, userDao.findByAge(null).size());
    }

    @Test
    void jsonKeysAndHandleTag() {
        JSONObject row = userDao.json(1L);
        assertEquals("ann", row.get("user_name"));
        // The handle tag turns the tags column into an array ordered by rank descending, then by
        // name, so a and d, both rank 1, sort by name.
        assertEquals("[{\"name\":\"c\",\"rank\":10},{\"name\":\"b\",\"rank\":2},{\"name\":\"a\",\"rank\":1},{\"name\":\"d\",\"rank\":1}]",
                JSONObject.toJSONString(row.get("tags")));
        assertTrue(userDao.rows().get(0).containsKey("user_name"));
        // The default keeps column names unchanged; the CamelCase annotation maps user_name to
        // userName.
        assertEquals("ann", userDao.camelRows().get(0).get("userName"));
    }

    @Test
    void simpleValuesAndLimits() {
        // Argument order does not matter because ORDER BY id sorts the result, and id 9 matches
        // nothing.
        assertEquals(Arrays.asList(2L, 4L), userDao.ids(Arrays.asList(4L, 2L, 9L)));
        // @MaxResults(2) caps the list, while the javacode maxResults of 1 in firstName overrides
        // its limit.
        assertEquals(Arrays.asList("ann", "bob"), userDao.names());
        assertEquals(Arrays.asList("ann"), userDao.firstName());
        assertEquals(4L, userDao.count());
        User user = userDao.get(2L);
        assertEquals("bob", user.getUserName());
    }

    @Test
    void pageCountsAndObeysSort() {
        // Three users are 20 or older. Page 0 of size 2 under the default id DESC order gives ids
        // 3 then 2, and page 1 sorted by age leaves one row.
        Page<User> page = userDao.page(20, PageRequest.of(0, 2));
        assertEquals(3, page.getTotalElements());
        assertEquals(Arrays.asList(3L, 2L), page.map(User::getId).getContent());
        page = userDao.page(20, PageRequest.of(1, 2, Sort.by("age")));
        assertEquals(List.of(3L), page.map(User::getId).getContent());
        assertEquals(0, userDao.page(99, PageRequest.of(0, 2)).getContent().size());
    }

    @Test
    void updateCommits() {
        assertEquals(1, userDao.rename(4L, "dave"));
        // Read back through JdbcTemplate to show that the change is visible outside the DAO call.
        assertEquals("dave", jdbcTemplate.queryForObject("SELECT user_name FROM t_user WHERE id = 4", String.class));
    }

    @Test
    void hql() {
        assertEquals(Arrays.asList("ann", "cat"), userDao.hqlByAge(30).stream().map(User::getUserName).collect(Collectors.toList()));
        assertEquals(4L, userDao.hqlCount());
    }
}
