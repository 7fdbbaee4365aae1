/*
 * Boots JpaApp with type jpa, debug on and a global CamelCase naming setting, then checks how each
 * one changes behaviour.
 */
package com.jalsania.springboot.data.test.jpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.jalsania.springboot.data.script.ScriptEngine;
import com.jalsania.springboot.data.test.jpa.dao.UserDao;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = JpaApp.class, properties = {"jalsania.springboot.data.type=jpa",
        "jalsania.springboot.data.debug=true",
        "jalsania.springboot.data.query.result.JSONObject.propertyNamingStrategy=CamelCase"})
class JpaSettingsTest {
    @Autowired
    UserDao userDao;
    @Autowired
    ScriptEngine scriptEngine;

    @Test
    void hqlWithTypeJpaSet() {
        // HQL methods still run with the type fixed to jpa.
        assertEquals(2, userDao.hqlByAge(30).size());
    }

    @Test
    void namingSettingAndMethodOverride() {
        assertEquals("ann", userDao.rows().get(0).get("userName"));
        // A method-level naming annotation overrides the global CamelCase setting.
        assertEquals("ann", userDao.noChangeRows().get(0).get("user_name"));
    }

    @Test
    void debugReadsTemplateOnEveryCall() throws Exception {
        assertEquals(4L, userDao.count());
        assertEquals(4L, userDao.count());
        // With debug on, two lookups for the same method return different MethodInfo objects, so
        // it is rebuilt on each lookup.
        assertNotSame(scriptEngine.getMethodInfo(UserDao.class.getMethod("count")),
                scriptEngine.getMethodInfo(UserDao.class.getMethod("count")));
    }
}
