/*
 * Turns a "-- if <condition>" comment into a Java if block around the SQL line just before it. The
 * opening brace is inserted at a newline in the start text and the closing brace is appended after
 * it.
 */
package com.jalsania.springboot.data.script.tag;

import com.jalsania.springboot.data.script.IParser;
import com.jalsania.springboot.data.script.QueryMatchContext;
import com.jalsania.springboot.data.script.QueryUtils;
import com.jalsania.springboot.data.script.ScriptInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryIfParser implements IParser {

    /**
     * Group 1 captures everything after "if". For example, "-- if (a != null)" gives " (a !=
     * null)".
     */
    private static Pattern PATTERN = Pattern.compile("^--[\\s]+if([\\s\\S]*)$");

    @Override
    public boolean parse(QueryMatchContext match, ScriptInfo context) {
        Matcher matcher = PATTERN.matcher(match.getContent().trim());
        if (!matcher.find()) {
            return false;
        }
        String content = matcher.group(1);
        int startIndex;
        // A line ending in ")" may be a function call spanning lines. The insert point is then the
        // newline before the "(" that QueryUtils.findIndex locates, so the whole call sits inside
        // the condition.
        if (match.getStart().trim().endsWith(")")) {
            // insert位置放函数开始之前
            int index = QueryUtils.findIndex("(", match.getStart());
            startIndex = match.getStart().lastIndexOf('\n', index);
        } else {
            // Otherwise only the last line of the start text is wrapped.
            startIndex = match.getStart().lastIndexOf('\n');
        }
        match.append(match.getStart());
        match.getNewScript().insert(startIndex, "##JAVACODE>>if(" + content + "){");
        match.append("\n##JAVACODE>>}\n");
        match.append(match.getEnd());
        return true;
    }



}
