/*
 * For SQL methods, rewrites the template's positional placeholders into named MyBatis parameters
 * and fills the query's parameter map to match.
 */
package com.jalsania.springboot.data.database.mybatis;

import com.jalsania.springboot.data.MethodContext;
import com.jalsania.springboot.data.script.QueryUtils;
import com.jalsania.springboot.data.script.ScriptContext;

/**
 * @SQL的方法: 模板生成的?占位符按序绑定
 */
public class MybatisDefaultSqlHandler extends MybatisSqlHandler {

    @Override
    public MybatisQuery createQuery(SqlMapper sqlMapper, MethodContext methodContext, ScriptContext queryContext) {
        MybatisQuery query = new MybatisQuery(sqlMapper, methodContext, queryContext);
        // Example: two placeholders become #{p0} and #{p1}, bound to placeholders().get(0) and
        // get(1). The names must match the keys put below.
        query.sql = QueryUtils.replacePlaceholders(query.sql, i -> "#{p" + i + "}");
        for (int i = 0; i < queryContext.placeholders().size(); i++) {
            query.params.put("p" + i, queryContext.placeholders().get(i));
        }
        return query;
    }
}
