/*
 * Turns a "-- LIST SQL" comment into a conditional block. The block makes the SQL from the
 * preceding SELECT up to the tag active only when the query type is LIST. Any other content
 * returns false. A missing SELECT throws ParseException.
 */
package com.jalsania.springboot.data.script.tag;

import com.jalsania.springboot.data.script.IParser;
import com.jalsania.springboot.data.script.ParseException;
import com.jalsania.springboot.data.script.QueryMatchContext;
import com.jalsania.springboot.data.script.QueryUtils;
import com.jalsania.springboot.data.script.ScriptInfo;
import com.jalsania.springboot.data.script.ScriptType;

public class QueryListSqlParser implements IParser {

    public static final String TAG_NAME = "-- LIST SQL";

    /**
     * The fully qualified constant name of ScriptType.LIST, emitted as Java source in the
     * generated comparison.
     */
    public static final String LIST_NAME = ScriptType.class.getCanonicalName() + "." + ScriptType.LIST.name();

    @Override
    public boolean parse(QueryMatchContext match, ScriptInfo context) {
        if (!match.getContent().trim().equals(TAG_NAME)) {
            return false;
        }
        int index = QueryUtils.findIndex("SELECT", match.getStart());
        if (index < 0) {
            throw new ParseException("-- LIST SQL： 找不到前置SELECT");
        }
        // The opening line is inserted at the SELECT index found above, and the closing brace is
        // appended after the start text. This confines the SELECT section to LIST queries.
        String selectBeforeInsertText = "\n##JAVACODE>> if($.queryType()==" + LIST_NAME + "){\n";
        match.append(match.getStart());
        match.getNewScript().insert(index, selectBeforeInsertText);
        match.append("\n##JAVACODE>> }\n");
        match.append(match.getEnd());
        return true;
    }


}
