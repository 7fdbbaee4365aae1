/*
 * Handles "@text" content by emitting Java code that appends the expression wrapped in single
 * quotes. The value then lands in the query as a quoted literal instead of a bind placeholder.
 */
package com.jalsania.springboot.data.script.magic;

import com.jalsania.springboot.data.script.IParser;
import com.jalsania.springboot.data.script.QueryMatchContext;
import com.jalsania.springboot.data.script.ScriptInfo;

public class MagicTextParser implements IParser {

    @Override
    public boolean parse(QueryMatchContext match, ScriptInfo context) {
        if (!match.getContent().startsWith("@text")) {
            return false;
        }
        match.append(match.getStart());
        match.append("\n");
        match.append("\n");
        match.append("##JAVACODE>>$.query().append(\"'\");");
        // substring(5) strips "@text". For example, "@text name" appends "'" then name then "'"
        // around it.
        match.append("##JAVACODE>>$.query().append(" + match.getContent().substring(5).trim() + ");");
        match.append("##JAVACODE>>$.query().append(\"'\" );");
        match.append("\n");
        match.append(match.getEnd());
        match.append("\n");
        return true;
    }

}
