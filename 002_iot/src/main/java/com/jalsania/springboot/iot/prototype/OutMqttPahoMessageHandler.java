/*
 * Prototype-scoped outbound MQTT handler; the two-argument constructor builds it from a client id
 * and Paho client factory and sets a fixed default topic, used when a message carries no topic
 * header.
 */
package com.jalsania.springboot.iot.prototype;

import org.springframework.context.annotation.Scope;
import org.springframework.integration.mqtt.core.MqttPahoClientFactory;
import org.springframework.integration.mqtt.outbound.MqttPahoMessageHandler;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class OutMqttPahoMessageHandler extends MqttPahoMessageHandler {

    public OutMqttPahoMessageHandler() {
        super("123", "123");
    }


    public OutMqttPahoMessageHandler(String clientId, MqttPahoClientFactory clientFactory) {
        super(clientId, clientFactory);
        setDefaultTopic("/aasd");
    }
}
