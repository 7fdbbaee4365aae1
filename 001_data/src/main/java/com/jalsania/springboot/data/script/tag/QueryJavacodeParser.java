/*
 * Turns a "-- javacode <code>" comment into a raw Java-code line emitted between the start and end
 * text.
 */
package com.jalsania.springboot.data.script.tag;

import com.jalsania.springboot.data.script.IParser;
import com.jalsania.springboot.data.script.QueryMatchContext;
import com.jalsania.springboot.data.script.ScriptInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryJavacodeParser implements IParser {

    /**
     * A literal space must follow "javacode". For example, "-- javacode int a = 1;" yields
     * "##JAVACODE>>int a = 1;".
     */
    private static Pattern PATTERN = Pattern.compile("^--[\\s]+javacode ([\\s\\S]*)$");

    @Override
    public boolean parse(QueryMatchContext match, ScriptInfo context) {
        Matcher matcher = PATTERN.matcher(match.getContent().trim());
        if (!matcher.find()) {
            return false;
        }
        String content = matcher.group(1);
        match.append(match.getStart());
        // The leading newline keeps the code marker at the start of its own line.
        match.append("\n##JAVACODE>>" + content);
        match.append(match.getEnd());
        return true;
    }

}
