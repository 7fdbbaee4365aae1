/*
 * Runs ad-hoc SQL text through a MyBatis SqlSession. Each call first registers, once, a
 * MappedStatement whose id combines the script method, the command type and an MD5 of the SQL,
 * then executes by that id with a map of parameters. Rows come back as LinkedHashMap, keeping
 * column order.
 */
package com.jalsania.springboot.data.database.mybatis;

import cn.hutool.crypto.SecureUtil;

import com.jalsania.springboot.data.script.MethodInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;

/**
 * 通过MyBatis执行SQL文本: 按SQL即时创建MappedStatement, 行以Map返回
 */
public class SqlMapper {

    private final MethodInfo methodInfo;
    private final SqlSession sqlSession;

    public SqlMapper(MethodInfo methodInfo, SqlSession sqlSession) {
        this.methodInfo = methodInfo;
        this.sqlSession = sqlSession;
    }

    public int update(String sql, Map<String, Object> params) {
        return sqlSession.update(statement(sql, SqlCommandType.UPDATE), params);
    }

    public Map<String, Object> selectOne(String sql, Map<String, Object> params) {
        // MyBatis selectOne throws if the query yields more than one row, and returns null for
        // none.
        return sqlSession.selectOne(statement(sql, SqlCommandType.SELECT), params);
    }

    public List<Map<String, Object>> selectList(String sql, Map<String, Object> params) {
        return sqlSession.selectList(statement(sql, SqlCommandType.SELECT), params);
    }

    private String statement(String sql, SqlCommandType type) {
        Configuration configuration = sqlSession.getConfiguration();
        // The same SQL from the same method reuses one statement. Each distinct SQL text gets its
        // own id, so statements accumulate in the shared Configuration.
        String id = "commentDao." + methodInfo.getScriptMethod() + "." + type + "." + SecureUtil.md5(sql);
        // Configuration is shared across sessions. Locking it makes check-then-add atomic, since
        // MyBatis rejects adding an id twice.
        synchronized (configuration) {
            if (!configuration.hasStatement(id, false)) {
                // A Map parameter type lets #{name} resolve against the params map.
                SqlSource sqlSource = configuration.getDefaultScriptingLanguageInstance()
                        .createSqlSource(configuration, sql, Map.class);
                // No explicit mappings and LinkedHashMap as the result type make MyBatis auto-map
                // every column into an ordered map.
                ResultMap resultMap = new ResultMap.Builder(configuration, id, LinkedHashMap.class, new ArrayList<>()).build();
                configuration.addMappedStatement(new MappedStatement.Builder(configuration, id, sqlSource, type)
                        .resultMaps(Collections.singletonList(resultMap)).build());
            }
        }
        return id;
    }
}
