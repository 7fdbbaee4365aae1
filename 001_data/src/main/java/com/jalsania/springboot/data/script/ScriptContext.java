/*
 * Receives the output of one generated script call, passed in as its "$" argument. The script
 * appends query text to query() and can fill the placeholders list and attrs object, while
 * queryType says whether a list or a count query is wanted.
 */
package com.jalsania.springboot.data.script;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ScriptContext {
    private ScriptType queryType;
    private StringBuilder query = new StringBuilder();
    private List<Object> placeholders = new ArrayList<>();
    private JSONObject attrs = new JSONObject();

    public ScriptContext(ScriptType queryType) {
        this.queryType = queryType;
    }

    /**
     * Returns the query builder rather than this, so a script can record an attribute and keep
     * appending in one expression.
     */
    public StringBuilder attr(String key, Object value) {
        attrs.put(key, value);
        return query;
    }

    public JSONObject attrs() {
        return attrs;
    }

    public ScriptType queryType() {
        return queryType;
    }

    public StringBuilder query() {
        return query;
    }

    public List<Object> placeholders() {
        return placeholders;
    }
}
