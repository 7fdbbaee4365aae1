/*
 * Exposes the result key naming strategy, default NoChange, and a debug flag, default false, read
 * from properties.
 */
package com.jalsania.springboot.data;

import com.alibaba.fastjson.PropertyNamingStrategy;

import org.springframework.beans.factory.annotation.Value;

public class Config {

    /**
     * Spring converts the text to the fastjson enum constant of that name, e.g. CamelCase.
     */
    @Value("${jalsania.springboot.data.query.result.JSONObject.propertyNamingStrategy:NoChange}")
    private PropertyNamingStrategy queryResultJSONObjectPropertyNamingStrategy;


    @Value("${jalsania.springboot.data.debug:false}")
    private boolean debug;


    public PropertyNamingStrategy getQueryResultJSONObjectPropertyNamingStrategy() {
        return queryResultJSONObjectPropertyNamingStrategy;
    }


    public boolean isDebug() {
        return debug;
    }
}
