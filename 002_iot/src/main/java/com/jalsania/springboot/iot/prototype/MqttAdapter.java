/*
 * Prototype-scoped inbound MQTT adapter: each instance built with the four-argument constructor
 * subscribes to the given topics through a Paho client factory and pushes converted messages onto
 * the supplied channel.
 */
package com.jalsania.springboot.iot.prototype;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.integration.mqtt.core.MqttPahoClientFactory;
import org.springframework.integration.mqtt.inbound.MqttPahoMessageDrivenChannelAdapter;
import org.springframework.integration.mqtt.support.DefaultPahoMessageConverter;
import org.springframework.messaging.MessageChannel;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class MqttAdapter extends MqttPahoMessageDrivenChannelAdapter {
    private static final Logger log = LoggerFactory.getLogger(MqttAdapter.class);

    public MqttAdapter() {
        // The no-argument constructor passes fixed literals for URL and client id; "#" is the MQTT
        // multi-level wildcard, matching every topic.
        super("aaa", "aaa", "#");
    }

    public MqttAdapter(String clientId, MqttPahoClientFactory clientFactory, MessageChannel messageChannel, List<String> topics) {
        super(clientId, clientFactory);
        // Operations wait up to 3000 ms to complete, and the default Paho converter turns incoming
        // MQTT payloads into messages.
        setCompletionTimeout(3000);
        setConverter(new DefaultPahoMessageConverter());
        setQos(0);
        setOutputChannel(messageChannel);

        for (String topic : topics) {
            log.info("subscribe,topic={}", topic);
            addTopic(topic);
        }

    }
}
