/*
 * Holds the state of one DAO call, built by DaoInvocationHandler after the MethodInfo and database
 * handler are chosen, and passed to the handler's execute methods. It keeps the arguments as an
 * array, a list and a map keyed by parameter name, copies the return types from MethodInfo, finds
 * the Pageable argument, and turns a result row into a JSONObject with renamed keys and handled
 * values.
 */
package com.jalsania.springboot.data;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.jalsania.springboot.data.script.MethodInfo;
import com.jalsania.springboot.data.script.PropertyHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Pageable;

public class MethodContext {
    private Map<String, Object> argMap = new HashMap<>();
    private Object[] args;
    private List<Object> argList;
    private Method method;
    private Object proxy;
    private MethodInfo methodInfo;
    private Class<?> returnType;
    private Type genericReturnType;
    private DatabaseHandler handler;


    public MethodContext(Object proxy, Method method, Object[] args, MethodInfo methodInfo, DatabaseHandler handler) {
        this.proxy = proxy;
        this.method = method;

        // A proxy call with no parameters may bring a null array, so it is replaced by an empty
        // one and the loops below see zero arguments.
        this.args = args == null ? new Object[0] : args;
        this.methodInfo = methodInfo;
        this.returnType = methodInfo.getReturnType();
        this.genericReturnType = methodInfo.getGenericReturnType();
        this.argList = Arrays.asList(this.args);
        // Names are matched by position, so MethodInfo's parameter names must have at least as
        // many entries as there are arguments, or get(i) throws.
        for (int i = 0; i < this.argList.size(); i++) {
            this.argMap.put(methodInfo.getParamNames().get(i), argList.get(i));
        }
        this.handler = handler;
    }


    /**
     * Returns the first non-null argument that is a Pageable, or null when there is none.
     */
    public Pageable getPageable() {
        if (this.argList.size() == 0) {
            return null;
        }
        for (Object item : this.argList) {
            if (item == null) {
                continue;
            }
            if (Pageable.class.isAssignableFrom(item.getClass())) {
                return (Pageable) item;
            }

        }

        return null;
    }

    public Map<String, Object> getAttrs() {
        return this.methodInfo.getAttrs();
    }

    public int getMaxResults() {
        return this.methodInfo.getMaxResults();
    }

    public Class<?> getEntityClass() {
        return this.methodInfo.getEntityClass();
    }

    public Map<String, PropertyHandler> getPropertyHandlers() {
        return this.methodInfo.getPropertyHandlers();
    }


    /**
     * 一行查询结果: 键按命名策略转换, 值经返回值处理器(-- handle)处理
     */
    public JSONObject toRow(Map<String, Object> record) {
        if (record == null) {
            return null;
        }
        // An ordered JSONObject, so keys keep the order in which record.forEach yields them.
        JSONObject row = new JSONObject(true);
        record.forEach((key, value) -> {
            // The handler is looked up by the original key, before any renaming; with CamelCase,
            // e.g. "user_name" is stored as "userName".
            PropertyHandler propertyHandler = getPropertyHandlers().get(key);
            row.put(PropertyNamingStrategy.CamelCase == methodInfo.getPropertyNamingStrategy() ? StrUtil.toCamelCase(key) : key,
                    propertyHandler == null ? value : propertyHandler.handle(key, value));
        });
        return row;
    }

    public Map<String, Object> getArgMap() {
        return argMap;
    }

    public Object[] getArgs() {
        return args;
    }

    public List<Object> getArgList() {
        return argList;
    }

    public Method getMethod() {
        return method;
    }

    public Object getProxy() {
        return proxy;
    }

    public MethodInfo getMethodInfo() {
        return methodInfo;
    }

    public Class<?> getReturnType() {
        return returnType;
    }

    public Type getGenericReturnType() {
        return genericReturnType;
    }

    public DatabaseHandler getHandler() {
        return handler;
    }

}
