/*
 * Test app for the MyBatis runs; its @EnableCommentDao carries no arguments.
 */
package com.jalsania.springboot.data.test.mybatis;

import com.jalsania.springboot.data.EnableCommentDao;

import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@EnableCommentDao
public class MybatisApp {
}
