/*
 * Turns a script query into one SQL string and runs it through SqlMapper. The constructor turns
 * line breaks into spaces, replaces the standalone token T with the method's tableName attribute
 * and expands $.name into the tablePrefix attribute followed by the name. setMaxResults or
 * initMaxResults may then append a MySQL-style limit before one update, single-row select or list
 * select runs. Selected rows pass through methodContext.toRow before they are returned.
 */
package com.jalsania.springboot.data.database.mybatis;

import com.jalsania.springboot.data.MethodContext;
import com.jalsania.springboot.data.script.ScriptContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MybatisQuery {
    protected String sql;
    protected Map<String, Object> params = new HashMap<String, Object>();
    protected SqlMapper sqlMapper;
    protected MethodContext methodContext;
    protected ScriptContext queryContext;

    public MybatisQuery(SqlMapper sqlMapper, MethodContext methodContext, ScriptContext queryContext) {
        this.methodContext = methodContext;
        this.queryContext = queryContext;
        this.sql = queryContext.query().toString();
        while (true) {
            if (sql.indexOf('\n') >= 0) {
                replace("\n", " ");
            } else {
                break;
            }
        }
        while (true) {
            if (sql.indexOf('\r') >= 0) {
                replace("\r", " ");
            } else {
                break;
            }
        }
        // String.replace resumes after each match, so overlapping tokens survive one pass: "a T T
        // b" becomes "a tbl T b", then "a tbl tbl b" on the second loop. A T at the very start or
        // end has no surrounding space and is left alone.
        while (true) {
            if (sql.indexOf(" T ") >= 0) {
                replace(" T ", " " + methodContext.getAttrs().get("tableName") + " ");
            } else {
                break;
            }
        }
        // \S{1,} runs to the next whitespace, so "$.id," becomes tablePrefix + "id,", trailing
        // comma included; the prefix is read as a regex replacement, where $ and \ have special
        // meaning.
        replaceAll("\\$\\.(\\S{1,})", methodContext.getAttrs().get("tablePrefix") + "$1");
        this.sqlMapper = sqlMapper;

    }

    public int update() {
        return sqlMapper.update(sql, params);
    }

    public void replace(String target, String replacement) {

        this.sql = this.sql.replace(target, replacement);
    }

    public void replaceAll(String regex, String replacement) {

        this.sql = this.sql.replaceAll(regex, replacement);
    }

    /**
     * Each call appends another clause, so call it at most once per query; offset 40 and size 20
     * give " limit 40,20".
     */
    public void setMaxResults(int firstResult, int maxResults) {
        this.sql = this.sql + " limit " + firstResult + "," + maxResults;
    }

    /**
     * The two conditions exclude each other, so at most one limit is added: a script maxResults of
     * 5 gives " limit 0,5" even if the method cap is 10, and with neither, and a method cap of 0,
     * nothing is added.
     */
    public void initMaxResults() {
        if (methodContext.getMaxResults() > 0 && !queryContext.attrs().containsKey("maxResults")) {
            setMaxResults(0, methodContext.getMaxResults());
        }
        if (queryContext.attrs().containsKey("maxResults")) {
            int maxResults = queryContext.attrs().getIntValue("maxResults");
            setMaxResults(0, maxResults);
        }
    }

    public Map<String, Object> selectOne() {
        return methodContext.toRow(sqlMapper.selectOne(sql, params));
    }

    public List<Map<String, Object>> selectList() {
        List<Map<String, Object>> list = sqlMapper.selectList(sql, params);
        // Converts rows in place, so the list returned by SqlMapper must be mutable.
        list.replaceAll(methodContext::toRow);
        return list;
    }
}
