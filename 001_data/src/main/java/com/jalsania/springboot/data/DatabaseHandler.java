/*
 * Contract for a database backend: the first implementation whose support accepts a method serves
 * it, initMethodInfo runs once per MethodInfo before first use, then the return type picks an
 * execute method.
 */
package com.jalsania.springboot.data;

import com.jalsania.springboot.data.script.MethodInfo;
import com.jalsania.springboot.data.script.ScriptContext;

import java.lang.reflect.Type;
import java.util.List;

public interface DatabaseHandler {




     boolean support(MethodInfo methodInfo);

     List<Object> executeList(MethodContext context, Type genericReturnType, ScriptContext scriptContext);

     Object executeOne(MethodContext context, Type genericReturnType, ScriptContext scriptContext) ;

     int executeUpdate(MethodContext context, Type genericReturnType, ScriptContext scriptContext);


     void initMethodInfo(MethodInfo methodInfo);

}
