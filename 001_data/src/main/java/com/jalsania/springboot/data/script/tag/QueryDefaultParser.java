/*
 * Pass-through parser that accepts any content and writes only the start and end text, so the
 * matched comment content itself is left out of the output.
 */
package com.jalsania.springboot.data.script.tag;

import com.jalsania.springboot.data.script.IParser;
import com.jalsania.springboot.data.script.QueryMatchContext;
import com.jalsania.springboot.data.script.ScriptInfo;

public class QueryDefaultParser implements IParser {

    @Override
    public boolean parse(QueryMatchContext match, ScriptInfo context) {
        match.append(match.getStart());
        match.append(match.getEnd());
        return true;
    }

}
