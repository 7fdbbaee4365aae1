/*
 * Configuration for the IoT service. It binds IotServiceConfig from properties, scans the
 * library's prototype and action packages, and adds a fastjson converter limited to one custom
 * media type.
 */
package com.jalsania.springboot.iot;

import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;

import java.util.Collections;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.http.MediaType;

/**
 * 绑定IotServiceConfig, 注册库自带的组件(prototype与action)
 */
@EnableConfigurationProperties(IotServiceConfig.class)
@ComponentScan({"com.jalsania.springboot.iot.prototype", "com.jalsania.springboot.iot.action"})
public class Beans {

    /**
     * ProviderAction首选produces的application/x-json, 以fastjson写出
     */
    @Bean
    public FastJsonHttpMessageConverter xJsonHttpMessageConverter() {
        FastJsonHttpMessageConverter converter = new FastJsonHttpMessageConverter();
        // The converter supports only application/x-json, so it takes part only when that type is
        // requested or produced and leaves plain application/json to the other converters.
        converter.setSupportedMediaTypes(Collections.singletonList(MediaType.valueOf("application/x-json")));
        return converter;
    }
}
