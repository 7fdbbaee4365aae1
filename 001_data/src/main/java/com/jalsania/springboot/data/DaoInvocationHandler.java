/*
 * Serves every call on a DAO proxy. Methods declared by Object are answered by the handler itself,
 * while the others are resolved to a MethodInfo by the script engine and run through the
 * DatabaseHandler that supports it. The return type picks the path: Page runs a count script and,
 * if the count is non-zero, a list script; List runs a list script; anything else runs one script
 * as an update or a single-row query. The manager must be injected before init or any call.
 */
package com.jalsania.springboot.data;

import com.alibaba.fastjson.JSONObject;
import com.jalsania.springboot.data.script.MethodInfo;
import com.jalsania.springboot.data.script.ScriptContext;
import com.jalsania.springboot.data.script.ScriptEngine;
import com.jalsania.springboot.data.script.ScriptType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public class DaoInvocationHandler implements InvocationHandler {

    private static final Logger log = LoggerFactory.getLogger(DaoInvocationHandler.class);

    @Autowired
    private CommentDaoManager manager;

    private Class<?> daoClass;

    public DaoInvocationHandler(Class<?> daoClass) {
        this.daoClass = daoClass;
    }


    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {


        if (Object.class.equals(method.getDeclaringClass())) {
            return method.invoke(this, args);
        } else {
            return handleInvoke(proxy, method, args);
        }


    }

    /**
     * Lets checked exceptions from the calls below propagate without being declared.
     */
    @SneakyThrows
    private Object handleInvoke(Object proxy, Method method, Object[] args) {

        ScriptEngine scriptEngine = manager.getScriptEngine();

        MethodInfo methodInfo = scriptEngine.getMethodInfo(method);

        DatabaseHandler databaseHandler = manager.getDatabaseHandler(methodInfo);
        MethodContext context = new MethodContext(proxy, method, args, methodInfo, databaseHandler);

        // Double-checked lock per MethodInfo, so initMethodInfo runs once even when threads make
        // the first call together; the flag is set only after it returns, so a failure leaves it
        // unset and a later call retries.
        if (!methodInfo.isInited()) {
            synchronized (methodInfo) {
                if (!methodInfo.isInited()) {
                    databaseHandler.initMethodInfo(methodInfo);
                    methodInfo.setInited(true);
                }
            }

        }
        // The return type comes from MethodInfo, and Page is tested before List.
        if (Page.class.isAssignableFrom(context.getReturnType())) {


            return doPage(context);


        } else if (List.class.isAssignableFrom(context.getReturnType())) {


            return doList(context);


        } else {


            // Both branches evaluate the script as ScriptType.LIST; only the handler method
            // differs, and executeUpdate's int is returned boxed.
            if (context.getMethodInfo().isDoExecuteUpdate()) {

                ScriptContext scriptContext = scriptEngine.invoke(method, ScriptType.LIST, context.getArgs());


                return databaseHandler.executeUpdate(context, context.getGenericReturnType(), scriptContext);
            } else {
                ScriptContext scriptContext = scriptEngine.invoke(method, ScriptType.LIST, context.getArgs());

                return databaseHandler.executeOne(context, context.getGenericReturnType(), scriptContext);
            }


        }


    }


    private Object doList(MethodContext context) {


        // The element type is the first type argument, e.g. List<User> gives User; a raw List
        // gives JSONObject rows.
        Type itemType = JSONObject.class;
        if (context.getGenericReturnType() instanceof ParameterizedType) {
            ParameterizedType paramType = (ParameterizedType) context.getGenericReturnType();
            itemType = paramType.getActualTypeArguments()[0];
        }

        ScriptContext scriptContext = manager.getScriptEngine().invoke(context.getMethod(), ScriptType.LIST, context.getArgs());

        return context.getHandler().executeList(context, itemType, scriptContext);
    }

    public Object doPage(MethodContext context) {
        Type itemGenericType = JSONObject.class;
        if (context.getGenericReturnType() instanceof ParameterizedType) {
            ParameterizedType paramType = (ParameterizedType) context.getGenericReturnType();

            itemGenericType = paramType.getActualTypeArguments()[0];
        }


        Pageable pageable = context.getPageable();

        List<Object> list = new ArrayList<>();
        ScriptContext countQueryContext = manager.getScriptEngine().invoke(context.getMethod(), ScriptType.COUNT, context.getArgs());

        JSONObject countResult = (JSONObject) context.getHandler().executeOne(context, JSONObject.class, countQueryContext);

        long total = 0;
        // A one-column count row gives the total whatever the column is named, e.g. {"count(*)":
        // 42} gives 42; with more columns the value under "total" is used.
        if (countResult.size() == 1) {
            total = ((Number) countResult.values().toArray()[0]).longValue();
        } else {
            total = ((Number) countResult.get("total")).longValue();
        }


        // With a zero total the list script is skipped and the page holds an empty list; pageable
        // is null when no argument is a Pageable.
        if (total != 0) {
            ScriptContext listQueryContext = manager.getScriptEngine().invoke(context.getMethod(), ScriptType.LIST, context.getArgs());
            list = context.getHandler().executeList(context, itemGenericType, listQueryContext);
        }
        return new PageResult<>(list, pageable, total, countResult);
    }


    @PostConstruct
    public void init() throws Exception {

        // The handler declared in Beans has no DAO class, so init does nothing for it;
        // per-interface handlers pass their interface to evalFromCommentInterface.
        if (this.daoClass != null) {

            log.info("init,daoClass={}", this.daoClass);
            this.manager.getScriptEngine().evalFromCommentInterface(this.daoClass);

        }


    }


}
