/*
 * Test app that registers DAOs twice over: by scanning the dao package, and by naming OtherDao,
 * which sits outside that package.
 */
package com.jalsania.springboot.data.test.jpa;

import com.jalsania.springboot.data.EnableCommentDao;
import com.jalsania.springboot.data.test.jpa.other.OtherDao;

import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@EnableCommentDao(basePackages = "com.jalsania.springboot.data.test.jpa.dao")
@EnableCommentDao(OtherDao.class)
public class JpaApp {
}
