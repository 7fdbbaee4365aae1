/*
 * Handles the methods that MybatisSqlHandler itself turns down and treats their template as
 * MyBatis dynamic SQL, with #{name} values taken from the named arguments.
 */
package com.jalsania.springboot.data.database.mybatis;

import com.jalsania.springboot.data.MethodContext;
import com.jalsania.springboot.data.script.MethodInfo;
import com.jalsania.springboot.data.script.ScriptContext;

/**
 * @MSQL的方法: 模板为MyBatis动态SQL, #{name}取自具名参数
 */
public class MybatisMapperSqlHandler extends MybatisSqlHandler {

    @Override
    public boolean support(MethodInfo methodInfo) {
        // This is the exact complement of the parent's test, so each method goes to one of the two
        // handlers.
        return !super.support(methodInfo);
    }

    @Override
    public MybatisQuery createQuery(SqlMapper sqlMapper, MethodContext methodContext, ScriptContext queryContext) {
        MybatisQuery query = new MybatisQuery(sqlMapper, methodContext, queryContext);
        // Copies every argument into the query params under its parameter name, for #{name}
        // lookups.
        query.params.putAll(methodContext.getArgMap());
        return query;
    }
}
