/*
 * Declares the library's shared beans: the script engine, the manager that supplies script engine
 * and database handler to DAO calls, a handler without a DAO class, configuration, result parsing,
 * and one of two sets of database handlers. Which set exists depends on the property
 * jalsania.springboot.data.type and on the classpath: the JPA beans need
 * javax.persistence.EntityManager and a value of "jpa" or no value at all, while the MyBatis beans
 * need org.apache.ibatis.session.SqlSession and exactly "mybatis".
 */
package com.jalsania.springboot.data;

import com.jalsania.springboot.data.database.jpa.DaoService;
import com.jalsania.springboot.data.database.jpa.JpaHqlHandler;
import com.jalsania.springboot.data.database.jpa.JpaSqlHandler;
import com.jalsania.springboot.data.database.mybatis.MybatisDefaultSqlHandler;
import com.jalsania.springboot.data.database.mybatis.MybatisMapperSqlHandler;
import com.jalsania.springboot.data.database.mybatis.MybatisSQLAspect;
import com.jalsania.springboot.data.script.ScriptEngine;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;

public class Beans {


    @Bean
    public ScriptEngine scriptEngine() {
        return new ScriptEngine();
    }

    @Bean
    public CommentDaoManager commentDaoManager() {
        return new CommentDaoManager();
    }

    /**
     * Built with a null DAO class, so its init evaluates nothing; it still joins the
     * DaoInvocationHandler list that CommentDaoManager collects.
     */
    @Bean(name = "defaultDaoInvocationHandler")
    public DaoInvocationHandler defaultDaoInvocationHandler() {
        return new DaoInvocationHandler(null);
    }


    @Bean(autowire = Autowire.BY_TYPE)
    public Config config() {
        return new Config();
    }

    @Bean(autowire = Autowire.BY_TYPE)
    public ResultParser resultParser() {
        return new ResultParser();
    }


    /**
     * matchIfMissing makes JPA the default: with no type set, these three beans exist whenever
     * EntityManager is on the classpath.
     */
    @Bean
    @ConditionalOnClass(name = "javax.persistence.EntityManager")
    @ConditionalOnProperty(prefix = "jalsania.springboot.data", name = "type", havingValue = "jpa", matchIfMissing = true)
    public DaoService daoService() {
        return new DaoService();
    }


    @Bean
    @ConditionalOnClass(name = "javax.persistence.EntityManager")
    @ConditionalOnProperty(prefix = "jalsania.springboot.data", name = "type", havingValue = "jpa", matchIfMissing = true)
    public JpaHqlHandler jpaHqlHandler() {
        return new JpaHqlHandler();
    }
    @Bean
    @ConditionalOnClass(name = "javax.persistence.EntityManager")
    @ConditionalOnProperty(prefix = "jalsania.springboot.data", name = "type", havingValue = "jpa", matchIfMissing = true)
    public JpaSqlHandler jpaSqlHandler() {
        return new JpaSqlHandler();
    }

    //mybatis

    @Bean
    @ConditionalOnClass(name = "org.apache.ibatis.session.SqlSession")
    @ConditionalOnProperty(prefix = "jalsania.springboot.data", name = "type", havingValue = "mybatis")
    public MybatisDefaultSqlHandler mybatisDefaultSqlHandler() {
        // The MyBatis beans have no default; both the class and type=mybatis are required, so with
        // type unset they are never created.
        return new MybatisDefaultSqlHandler();
    }
    @Bean
    @ConditionalOnClass(name = "org.apache.ibatis.session.SqlSession")
    @ConditionalOnProperty(prefix = "jalsania.springboot.data", name = "type", havingValue = "mybatis")
    public MybatisMapperSqlHandler mybatisMapperSqlHandler() {
        return new MybatisMapperSqlHandler();
    }
    @Bean
    @ConditionalOnClass(name = "org.apache.ibatis.session.SqlSession")
    @ConditionalOnProperty(prefix = "jalsania.springboot.data", name = "type", havingValue = "mybatis")
    public MybatisSQLAspect MybatisSQLAspect() {
        return new MybatisSQLAspect();
    }


}
