/*
 * Rewrites an @for block into an @append script that binds each collection item as a placeholder
 * value and emits question marks joined by commas, then hands off to MagicAppendParser.
 */
package com.jalsania.springboot.data.script.magic;

import com.jalsania.springboot.data.script.QueryMatchContext;
import com.jalsania.springboot.data.script.ScriptInfo;

/**
 * {@for items}: 集合的每一项一个?, 逗号分隔, 每项绑定为参数
 */
public class MagicForParser extends MagicAppendParser {

    @Override
    public boolean parse(QueryMatchContext match, ScriptInfo context) {
        if (!match.getContent().startsWith("@for")) {
            return false;
        }
        // Example: @for ids, with three items, renders ?,?,? and adds the three items in order.
        // add returns true, so && yields "?".
        match.setContent("@append Java.from(" + match.getContent().substring(4).trim()
                + ").map(function(item) $.placeholders().add(item) && \"?\").join(\",\")");
        return super.parse(match, context);
    }

}
