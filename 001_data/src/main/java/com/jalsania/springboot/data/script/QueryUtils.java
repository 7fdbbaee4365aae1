/*
 * Static string helpers for query text: finding a keyword outside an unclosed parenthesis,
 * numbering "?" placeholders, and deriving a table-name prefix.
 */
package com.jalsania.springboot.data.script;

import cn.hutool.core.util.StrUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryUtils {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\?");

    /**
     * Searches case-insensitively from the end for the last key whose tail, up to the end of text,
     * has as many '(' as ')'. For "order by" in "a order by b (c order by d)", it first hits
     * "order by d)" (0 open, 1 close), skips it, then returns the earlier index. It returns -1
     * when no occurrence qualifies, and it counts parentheses only, not quotes.
     */
    public static int findIndex(String key, String text) {
        key = key.toLowerCase();
        text = text.toLowerCase();
        int end = text.length();
        while (true) {
            int index = text.lastIndexOf(key, end);
            if (index < 0) {
                return index;
            } else {
                String sub = text.substring(index);
                Map<Character, Integer> charCount = charCount(sub);
                int openCount = charCount.getOrDefault('(', 0);
                int closeCount = charCount.getOrDefault(')', 0);
                if (openCount == closeCount) {
                    return index;
                }
                end = index - 1;
            }
        }
    }

    /**
     * 第i个?占位符替换为replacement(i)
     */
    public static String replacePlaceholders(String query, IntFunction<String> replacement) {
        // The i-th "?" in query, counted from 0, becomes replacement.apply(i). appendReplacement
        // treats '$' and '\' in that text as group references and escapes.
        Matcher matcher = PLACEHOLDER.matcher(query);
        StringBuffer result = new StringBuffer();
        for (int i = 0; matcher.find(); i++) {
            matcher.appendReplacement(result, replacement.apply(i));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * 表前缀: 表名去掉实体名(类名, 或表名以其下划线形式结尾时的下划线形式)
     */
    public static String tablePrefix(String tableName, String entityName) {
        // For table "t_user_info" and entity "UserInfo", the snake form "user_info" matches the
        // end, so 9 characters are cut, giving "t_". Without a snake match, the class name's
        // length is cut, and a table no longer than that gives "".
        String snakeName = StrUtil.toUnderlineCase(entityName);
        if (tableName.toLowerCase().endsWith(snakeName)) {
            entityName = snakeName;
        }
        return tableName.length() > entityName.length() ? tableName.substring(0, tableName.length() - entityName.length()) : "";
    }

    /**
     * Counts occurrences of each character; findIndex reads only the '(' and ')' counts.
     */
    private static Map<Character, Integer> charCount(String text) {
        Map<Character, Integer> map = new HashMap<>();
        for (int i = 0; i < text.length(); i++) {
            if (map.containsKey(text.charAt(i))) {
                map.put(text.charAt(i), map.get(text.charAt(i)) + 1);
            } else {
                map.put(text.charAt(i), 1);
            }
        }
        return map;
    }

}
