/*
 * Abstract DatabaseHandler that runs script queries through MyBatis: subclasses supply
 * createQuery, while this class builds a fresh SqlMapper per call from the method info and the
 * injected SqlSession, runs it as an update, single-row or list query and converts rows with
 * ResultParser. initMethodInfo stores tableName and tablePrefix under the attrs keys that
 * MybatisQuery reads to rewrite T and $. tokens, so it has to run before those queries are built.
 */
package com.jalsania.springboot.data.database.mybatis;

import com.baomidou.mybatisplus.annotation.TableName;
import com.jalsania.springboot.data.DatabaseHandler;
import com.jalsania.springboot.data.MethodContext;
import com.jalsania.springboot.data.ResultParser;
import com.jalsania.springboot.data.annotation.MSQL;
import com.jalsania.springboot.data.script.MethodInfo;
import com.jalsania.springboot.data.script.QueryUtils;
import com.jalsania.springboot.data.script.ScriptContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.util.StringUtils;

public abstract class MybatisSqlHandler implements DatabaseHandler {

    private static final String T = "T";
    @Autowired
    private ResultParser resultParser;
    @Autowired
    private SqlSession sqlSession;

    @Override
    public boolean support(MethodInfo methodInfo) {
        return methodInfo.getMethod().getAnnotation(MSQL.class) == null;
    }

    @Override
    public int executeUpdate(MethodContext methodContext, Type returnType, ScriptContext queryContext) {

        MybatisQuery q = createQuery(getSqlMapper(methodContext), methodContext, queryContext);
        return q.update();
    }

    @Override
    public Object executeOne(MethodContext methodContext, Type returnType, ScriptContext queryContext) {
        boolean simple;
        // A method declared to return the type variable T reports the type name "T", so the @Model
        // entity class is used in its place.
        if (T.equals(returnType.getTypeName()))
            returnType = methodContext.getEntityClass();
        // For primitive-like return types only one value of the row is cast, not the whole map.
        simple = resultParser.isPrimitive(returnType);
        Map<String, Object> result;
        MybatisQuery q = createQuery(getSqlMapper(methodContext), methodContext, queryContext);
        result = q.selectOne();
        if (result == null)
            return null;
        if (simple) {
            // Takes the first key in the map's iteration order; an empty row makes
            // findFirst().get() throw NoSuchElementException.
            return resultParser.cast(result.get(result.keySet().stream().findFirst().get()), returnType);
        } else
            return resultParser.cast(result, returnType);
    }

    @Override
    public List<Object> executeList(MethodContext methodContext, Type returnType, ScriptContext queryContext) {
        boolean simple;
        if (T.equals(returnType.getTypeName()))
            returnType = methodContext.getEntityClass();
        simple = resultParser.isPrimitive(returnType);
        List<Map<String, Object>> list;
        MybatisQuery q = createQuery(getSqlMapper(methodContext), methodContext, queryContext);
        Pageable pageable = methodContext.getPageable();
        // Paging takes precedence over any maxResults; page 2 of size 20 has offset 40, giving "
        // limit 40,20", with the long offset narrowed to int.
        if (pageable != null) {
            int firstResult = (int) pageable.getOffset();
            q.setMaxResults(firstResult, pageable.getPageSize());
        } else {
            q.initMaxResults();
        }
        list = q.selectList();
        if (simple) {
            List<Object> rst = new ArrayList<Object>();
            for (Map<String, Object> record : list) {
                rst.add(resultParser.cast(record.get(record.keySet().stream().findFirst().get()), returnType));
            }
            return rst;
        } else {
            List<Object> rst = new ArrayList<Object>();
            // Each whole row map is cast into the target type, for example an entity.
            for (Object record : list) {
                rst.add(resultParser.cast(record, returnType));
            }
            return rst;
        }
    }

    private SqlMapper getSqlMapper(MethodContext methodContext) {
        return new SqlMapper(methodContext.getMethodInfo(), sqlSession);
    }

    abstract public MybatisQuery createQuery(SqlMapper sqlMapper, MethodContext methodContext, ScriptContext queryContext);

    @Override
    public void initMethodInfo(MethodInfo methodInfo) {
        // Returns early when attrs already carry jpaInited, leaving any existing tableName and
        // tablePrefix as they are.
        if (methodInfo.getAttrs().containsKey("jpaInited"))
            return;
        String tableName = "";
        TableName tableNameAnnotation = methodInfo.getEntityClass().getAnnotation(TableName.class);

        // A non-empty @TableName value wins; otherwise an entity class User without one gives the
        // table name "User".
        if (tableNameAnnotation != null && !StringUtils.isEmpty(tableNameAnnotation.value()))
            tableName = tableNameAnnotation.value();
        else {
            tableName = methodInfo.getEntityClass().getSimpleName();
        }
        // The prefix is derived from both the table name and the entity's simple name.
        String tablePrefix = QueryUtils.tablePrefix(tableName, methodInfo.getEntityClass().getSimpleName());
        methodInfo.getAttrs().put("tableName", tableName);
        methodInfo.getAttrs().put("tablePrefix", tablePrefix);

    }
}
