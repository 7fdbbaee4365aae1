/*
 * Decides whether a declared return type counts as a simple value, and converts raw values to a
 * target type through fastjson TypeUtils with the global parser configuration.
 */
package com.jalsania.springboot.data;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 查询结果转换: 简单值与实体/JSONObject
 */
public class ResultParser {

    /**
     * 简单值(基本类型、数字、字符串、日期...)取结果的第一列
     */
    public boolean isPrimitive(Type type) {
        // Parameterized types such as List<Book> are not Class instances, so they never count as
        // simple.
        if (!(type instanceof Class)) {
            return false;
        }
        Class<?> clazz = (Class<?>) type;
        // Example: int, an enum, BigDecimal, String or java.util.Date qualify; Book or Map do not.
        return clazz.isPrimitive() || clazz.isEnum() || Number.class.isAssignableFrom(clazz)
                || CharSequence.class.isAssignableFrom(clazz) || Date.class.isAssignableFrom(clazz)
                || Boolean.class.equals(clazz) || Character.class.equals(clazz);
    }

    public Object cast(Object value, Type type) {
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }
}
