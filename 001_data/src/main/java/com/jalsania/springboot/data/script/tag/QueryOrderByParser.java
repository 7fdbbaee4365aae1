/*
 * Rewrites the ORDER BY before a "-- ORDER BY" tag into two conditional branches. The written
 * clause is used when pageable has no sort. Otherwise an ORDER BY is built from the first sort
 * order of pageable, so the generated code needs a pageable variable and orderByProperty in scope.
 */
package com.jalsania.springboot.data.script.tag;

import com.jalsania.springboot.data.script.IParser;
import com.jalsania.springboot.data.script.ParseException;
import com.jalsania.springboot.data.script.QueryMatchContext;
import com.jalsania.springboot.data.script.QueryUtils;
import com.jalsania.springboot.data.script.ScriptInfo;
import com.jalsania.springboot.data.script.ScriptType;

public class QueryOrderByParser implements IParser {

    public static final String COUNT_NAME = ScriptType.class.getCanonicalName() + "." + ScriptType.COUNT.name();

    public static final String TAG_NAME = "-- ORDER BY";

    @Override
    public boolean parse(QueryMatchContext match, ScriptInfo context) {
        if (!match.getContent().trim().equals(TAG_NAME)) {
            return false;
        }
        int index = QueryUtils.findIndex("ORDER BY", match.getStart());
        if (index < 0) {
            throw new ParseException("-- ORDER BY： 找不到前置ORDER BY");
        }
        // The original clause runs from "ORDER BY" to the end of the start text.
        String currentOrderBy = match.getStart().substring(index);

        String objectName = "";
        // The alias prefix is taken from the first dot. For "ORDER BY t.name DESC", the dot is at
        // 10 and the space before it at 8, so substring(8, 11) trims to "t.". With no dot the
        // prefix stays empty.
        int objectNameIndex = currentOrderBy.indexOf('.');
        if (objectNameIndex > 0) {
            objectName = currentOrderBy.substring(currentOrderBy.lastIndexOf(" ", objectNameIndex), objectNameIndex + 1)
                    .trim();
        }

        // 原ORDER BY仅在pageable未指定排序时使用,否则按pageable排序
        match.append(match.getStart().substring(0, index));
        match.append("\n##JAVACODE>> if(pageable.getSort().isEmpty()){\n");
        match.append(currentOrderBy);
        match.append("\n##JAVACODE>> }\n");

        match.append("\n##JAVACODE>> if(!pageable.getSort().isEmpty()){\n");
        // Only the first sort order of pageable is used. The column is emitted as an "{@append
        // ...}" expression, which joins the alias prefix, the mapped property name and the
        // direction, such as "ASC".
        match.append(" ORDER BY "
                + "{@append \""+objectName+"\"+orderByProperty(pageable.getSort().toList().get(0).getProperty()) +\" \"+ pageable.getSort().toList().get(0).getDirection().name()} ");
        match.append("\n##JAVACODE>> }\n");
        match.append(match.getEnd());
        return true;
    }

}
