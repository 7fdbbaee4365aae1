/*
 * Holds one regex match against a ScriptInfo's current script, split into the text before it
 * (start), the match (content) and the text after it (end). It also holds a newScript buffer that
 * a parser fills with the rewritten script, which ScriptEngine.parseScript then installs as the
 * new script.
 */
package com.jalsania.springboot.data.script;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;

@Data
public class QueryMatchContext {
    private Matcher matcher;
    private int startIndex;
    private int endIndex;
    private boolean find = false;
    private String start;
    private String end;
    private String content;
    private StringBuilder newScript = new StringBuilder();

    /**
     * Only the first match is taken. When there is none, find stays false and the text fields stay
     * null.
     */
    public static QueryMatchContext matcher(Pattern pattern, ScriptInfo context) {
        QueryMatchContext self = new QueryMatchContext();
        self.matcher = pattern.matcher(context.getScript());
        self.find = self.matcher.find();
        if (self.find) {
            self.startIndex = self.matcher.start();
            self.endIndex = self.matcher.end();
            self.start = context.getScript().substring(0, self.startIndex);
            self.end = context.getScript().substring(self.endIndex);
            self.content = context.getScript().substring(self.startIndex, self.endIndex);
        }
        return self;
    }

	public void append(String text) {
		this.newScript.append(text);
    }
}
