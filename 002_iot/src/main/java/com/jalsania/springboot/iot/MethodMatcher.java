/*
 * Splits a /proservs/ topic into provider, env and method parts, or returns null when the topic
 * does not fit.
 */
package com.jalsania.springboot.iot;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class MethodMatcher {
    /**
     * "/proservs/dev1/prod/Foo/bar" gives provider dev1, env prod and method "/Foo/bar";
     * "/proservs/dev1/prod" has no third part and yields null.
     */
    private static Pattern pattern = Pattern.compile("/proservs/([^/]*)/([^/]*)(/.*)");
    private String provider;
    private String method;
    private String env;

    public static MethodMatcher of(String topic) {
        MethodMatcher self = new MethodMatcher();

        Matcher matcher = pattern.matcher(topic);

        if (matcher.find()) {
            self.provider = matcher.group(1);
            self.env = matcher.group(2);
            self.method = matcher.group(3);
            return self;
        }
        return null;
    }
}
