/*
 * Handles "@insert" content by emitting a Java-code line that appends the expression plus a
 * trailing space to the query.
 */
package com.jalsania.springboot.data.script.magic;

import com.jalsania.springboot.data.script.IParser;
import com.jalsania.springboot.data.script.QueryMatchContext;
import com.jalsania.springboot.data.script.ScriptInfo;

public class MagicInsertParser implements IParser {

    @Override
    public boolean parse(QueryMatchContext match, ScriptInfo context) {
        if (!match.getContent().startsWith("@insert")) {
            return false;
        }
        match.append(match.getStart());
        match.append("\n");
        match.append("\n");
        // substring(7) removes "@insert" without trimming, so "@insert x" yields
        // "$.query().append( x+\" \");". The added space keeps the inserted text apart from the
        // SQL that follows.
        match.append("##JAVACODE>>$.query().append(" + match.getContent().substring(7) + "+\" \");");
        match.append("\n");
        match.append(match.getEnd());
        match.append("\n");
        return true;
    }

}
