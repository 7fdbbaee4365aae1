/*
 * Handles "@append" content by emitting a Java-code line that appends the rest of the expression
 * to the query. The line sits between the start and end text.
 */
package com.jalsania.springboot.data.script.magic;

import com.jalsania.springboot.data.script.IParser;
import com.jalsania.springboot.data.script.QueryMatchContext;
import com.jalsania.springboot.data.script.ScriptInfo;

public class MagicAppendParser implements IParser {


    @Override
    public boolean parse(QueryMatchContext match, ScriptInfo context) {
        if (!match.getContent().startsWith("@append")) {
            return false;
        }
        match.append(match.getStart());
        match.append("\n");
        match.append("\n");
        // substring(7) drops the seven-character "@append" prefix. For example, "@append name"
        // becomes "##JAVACODE>>$.query().append(name);".
        match.append("##JAVACODE>>$.query().append(" + match.getContent().substring(7).trim() + ");");
        match.append("\n");
        match.append(match.getEnd());
        match.append("\n");
        return true;
    }

}
