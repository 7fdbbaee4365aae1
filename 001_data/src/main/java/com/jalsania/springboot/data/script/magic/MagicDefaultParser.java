/*
 * Fallback that accepts every content with no prefix check. It writes a "?" bind marker and
 * registers the raw content as the matching placeholder value.
 */
package com.jalsania.springboot.data.script.magic;

import com.jalsania.springboot.data.script.IParser;
import com.jalsania.springboot.data.script.QueryMatchContext;
import com.jalsania.springboot.data.script.ScriptInfo;

public class MagicDefaultParser implements IParser {

    @Override
    public boolean parse(QueryMatchContext match, ScriptInfo context) {
        match.append(match.getStart());
        match.append("\n");
        match.append("\n");
        // The "?" stays in the SQL text, and the next line adds the content as its value in order,
        // so markers and placeholders must line up one to one.
        match.append("?");
        match.append("\n");
        match.append("##JAVACODE>>$.placeholders().add(" + match.getContent() + ");");
        match.append("\n");
        match.append(match.getEnd());
        match.append("\n");
        return true;
    }

}
