/*
 * Gathers per-method metadata by reflection on a DAO method: entity class from the declaring
 * type's @Model, update flag, row cap, raw and generic return types, script text, parameter names,
 * property handlers and JSON key naming. Lombok's @Data generates accessors, and attrs is a
 * mutable map that other code fills, as MybatisSqlHandler does with tableName and tablePrefix.
 */
package com.jalsania.springboot.data.script;

import cn.hutool.crypto.SecureUtil;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.jalsania.springboot.data.annotation.ExecuteUpdate;
import com.jalsania.springboot.data.annotation.MaxResults;
import com.jalsania.springboot.data.annotation.Model;
import com.jalsania.springboot.data.annotation.PropertyNamingStrategyByCamelCase;
import com.jalsania.springboot.data.annotation.PropertyNamingStrategyByNoChange;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class MethodInfo {
	private static final Logger log = LoggerFactory.getLogger(MethodInfo.class);
	private Class<?> entityClass;
	private String scriptMethod;
	private Class<?>[] parameterTypes;
	private String script;
	private Class<?> returnType;
	private Type genericReturnType;
	private Method method;
	private boolean doExecuteUpdate;
	private int maxResults=0;
	private Map<String, Object> attrs = new HashMap<String, Object>();
	private Map<String, PropertyHandler> propertyHandlers;
	private List<String> paramNames;
	/** JSONObject结果的键名策略, 方法注解优先, 否则取配置 */
	private PropertyNamingStrategy propertyNamingStrategy;


	public MethodInfo(Method method, String script, Map<String, PropertyHandler> propertyHandlers,List<String> paramNames) {
		this.method = method;
		this.propertyHandlers = propertyHandlers;
		this.doExecuteUpdate = method.getAnnotation(ExecuteUpdate.class) != null;
		// The declaring type must carry @Model; otherwise getAnnotation returns null and the
		// constructor throws NullPointerException.
		this.entityClass = method.getDeclaringClass().getAnnotation(Model.class).value();
		MaxResults mr=method.getAnnotation(MaxResults.class);
		if(mr!=null)
			this.maxResults=mr.value();
		// MD5 hex of the full signature string, so overloads with different parameter lists get
		// different fixed-length keys.
		this.scriptMethod = SecureUtil.md5(method.toString());
		this.parameterTypes = method.getParameterTypes();
		this.returnType = method.getReturnType();
		this.genericReturnType = method.getGenericReturnType();
		this.script = script;
		this.paramNames=paramNames;
		// With neither annotation the strategy stays null; NoChange is checked second, so it wins
		// when both are present.
		if (method.getAnnotation(PropertyNamingStrategyByCamelCase.class) != null)
			this.propertyNamingStrategy = PropertyNamingStrategy.CamelCase;
		if (method.getAnnotation(PropertyNamingStrategyByNoChange.class) != null)
			this.propertyNamingStrategy = PropertyNamingStrategy.NoChange;
	}

	private boolean inited = false;

	/**
	 * Private, so outside code has to build instances through the full constructor.
	 */
	private MethodInfo() {
	}
}
