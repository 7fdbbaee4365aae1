/*
 * Spring AOP aspect that sends every call to a method annotated @SQL or @MSQL to the
 * defaultDaoInvocationHandler instead of the target's own body. Before delegating, checkInit has
 * the script engine evaluate scripts from the declaring type's comments and records that type in
 * initSet, so later calls skip this step unless debug mode is on.
 */
package com.jalsania.springboot.data.database.mybatis;

import com.jalsania.springboot.data.Config;
import com.jalsania.springboot.data.DaoInvocationHandler;
import com.jalsania.springboot.data.script.ScriptEngine;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Resource;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class MybatisSQLAspect {
    private static final Logger log = LoggerFactory.getLogger(MybatisSQLAspect.class);
    @Resource
    private ScriptEngine scriptEngine;
    @Resource(name = "defaultDaoInvocationHandler")
    private DaoInvocationHandler daoInvocationHandler;
    @Resource
    private Config config;

    /**
     * Declaring types whose scripts have already been evaluated; writes happen under its own lock.
     */
    private Set<Class> initSet = new HashSet<Class>();

    @Around("@annotation(com.jalsania.springboot.data.annotation.SQL)")
    public Object doDefaultSql(ProceedingJoinPoint joinPoint) throws Throwable {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        checkInit(methodSignature);
        // joinPoint.proceed() is never called, so the handler's return value becomes the method's
        // result.
        return daoInvocationHandler.invoke(joinPoint.getTarget(), methodSignature.getMethod(), joinPoint.getArgs());

    }

    @Around("@annotation(com.jalsania.springboot.data.annotation.MSQL)")
    public Object doMybatisScript(ProceedingJoinPoint joinPoint) throws Throwable {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        checkInit(methodSignature);
        return daoInvocationHandler.invoke(joinPoint.getTarget(), methodSignature.getMethod(), joinPoint.getArgs());

    }

    // In debug mode the scripts are evaluated again on every call
    private void checkInit(MethodSignature methodSignature) throws IOException {
        if(!config.isDebug()&&initSet.contains(methodSignature.getDeclaringType()))
            return;
        synchronized (initSet) {
            log.info("init,mapper={}", methodSignature.getDeclaringType());
            scriptEngine.evalFromCommentInterface(methodSignature.getDeclaringType());
            initSet.add(methodSignature.getDeclaringType());
        }
    }
}
