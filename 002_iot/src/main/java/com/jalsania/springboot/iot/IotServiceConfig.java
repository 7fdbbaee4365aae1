/*
 * Lombok generates the setters that Spring Boot uses to bind host, username, password and topices.
 */
package com.jalsania.springboot.iot;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * MQTT连接配置: jalsania.springboot.iot.*
 */
@Data
@ConfigurationProperties(prefix = "jalsania.springboot.iot")
public class IotServiceConfig {
    /**
     * 例如 tcp://127.0.0.1:1883
     */
    private String host;
    private String username;
    private String password;
    /**
     * 额外订阅的主题
     */
    private List<String> topices = new ArrayList<>();
}
