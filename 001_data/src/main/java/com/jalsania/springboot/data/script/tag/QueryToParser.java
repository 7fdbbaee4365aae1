/*
 * Records a property handler taken from a "-- handle (<expr>)" comment. The handler applies to the
 * property named at the end of the preceding SQL line, and the start and end text pass through
 * unchanged.
 */
package com.jalsania.springboot.data.script.tag;

import cn.hutool.core.collection.CollUtil;

import com.jalsania.springboot.data.script.IParser;
import com.jalsania.springboot.data.script.PropertyHandler;
import com.jalsania.springboot.data.script.QueryMatchContext;
import com.jalsania.springboot.data.script.ScriptInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryToParser implements IParser {

    /**
     * Group 1 captures the text inside the outer parentheses. For example, "-- handle (fmt(x))"
     * gives "fmt(x)".
     */
    private static Pattern PATTERN = Pattern.compile("^--[\\s]+handle[\\s]+\\(([\\s\\S]*)\\)$");

    @Override
    public boolean parse(QueryMatchContext match, ScriptInfo context) {
        Matcher matcher = PATTERN.matcher(match.getContent().trim());
        if (!matcher.find()) {
            return false;
        }
        String content = matcher.group(1).trim();
        // The property is read from the last line of the start text, which is the column line just
        // before the tag comment.
        String[] lines = match.getStart().split("\n");
        String lastLine = lines[lines.length - 1].trim();
        String prop = findProp(lastLine);
        // The handler is stored in the ScriptInfo handler collection under the property name, not
        // written into the script.
        context.getPropertyHandlers().put(prop, new PropertyHandler(content));
        match.append(match.getStart());
        match.append(match.getEnd());
        return true;
    }

    /**
     * Walks the characters from the end and stops at the first space or dot, so it returns the
     * last token. For example, ") AS messages" gives "messages" and "t.name" gives "name". An
     * empty string gives "".
     */
    private static String findProp(String str) {
        str = str.trim();
        String[] array = str.split("");
        List<String> list = new ArrayList<>(Arrays.asList(array));
        Collections.reverse(list);
        List<String> newList = new ArrayList<>();
        for (String ch : list) {
            if (ch.equals(" ") || ch.equals(".")) {
                break;
            }
            newList.add(0, ch);
        }
        return CollUtil.join(newList, "");
    }

    /**
     * Prints "messages" as a quick check of findProp.
     */
    public static void main(String[] args) {
        System.out.println(findProp(") AS messages"));
    }
}
