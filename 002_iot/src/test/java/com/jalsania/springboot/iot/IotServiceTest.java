/*
 * Starts an embedded MQTT broker with password checks on a free port, plus two Spring contexts
 * that connect to it. The provider serves UserAction and Faulty, and the consumer calls
 * UserAction, so each call travels through the broker. Broker and contexts are static, started
 * once in start and closed in stop, and all tests share them. The subscribe-and-stop test is
 * ordered last because stopping the provider would break the others.
 */
package com.jalsania.springboot.iot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsania.springboot.action.Result;
import com.jalsania.springboot.iot.annotation.EnableIotService;
import com.jalsania.springboot.iot.annotation.Provide;
import com.jalsania.springboot.iot.spi.service.v1.UserAction;
import com.jalsania.springboot.iot.spi.service.v1.UserAction.AvailablesBody;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

@ExtendWith(OutputCaptureExtension.class)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IotServiceTest {
    /**
     * One password serves the broker check, both contexts and the test client; a test asserts that
     * it never shows up in the log.
     */
    static final String PASSWORD = "s3cret-pw";
    /**
     * Topic suffix for UserAction.availables, with the interface name and the method name as path
     * segments.
     */
    static final String USER_ACTION = "/" + UserAction.class.getName() + "/availables";
    static Server broker = new Server();
    static String host;
    static ConfigurableApplicationContext provider;
    static ConfigurableApplicationContext consumer;

    public interface Faulty {
        /**
         * Shaped like the UserAction call: the first argument names the provider and the second is
         * the body.
         */
        Result boom(Object session, AvailablesBody body);
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableIotService(provides = @Provide({UserAction.class, Faulty.class}))
    static class ProviderApp {
        @Bean
        Faulty faulty() {
            // Throws on every call, and the consumer is expected to get a FAIL result rather than
            // an exception.
            return (session, body) -> {
                throw new IllegalStateException("boom");
            };
        }
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableIotService(uses = UserAction.class)
    static class ConsumerApp {
    }

    @BeforeAll
    static void start() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port; the socket is closed so the broker can bind that
        // port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        // Anonymous clients are refused, so every connection must pass the authenticator below,
        // which accepts any username that comes with the shared password.
        properties.setProperty("allow_anonymous", "false");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("data_path", Files.createTempDirectory("moquette").toString());
        broker.startServer(new MemoryConfig(properties), null, null,
                (clientId, username, password) -> PASSWORD.equals(new String(password)), null);
        host = "tcp://127.0.0.1:" + port;
        // The provider gets a random HTTP port for the REST tests and an extra /extra/#
        // subscription; the consumer runs without a web server.
        provider = run(ProviderApp.class, "provider", "server.port=0", "jalsania.springboot.iot.topices=/extra/#");
        consumer = run(ConsumerApp.class, "consumer", "spring.main.web-application-type=none");
    }

    static ConfigurableApplicationContext run(Class<?> app, String username, String... properties) {
        // Each context logs in under its own username; the provider's name is what consumers
        // address it by, and it appears in its topics.
        return new SpringApplicationBuilder(app).properties(properties).properties("jalsania.springboot.iot.host=" + host,
                "jalsania.springboot.iot.username=" + username, "jalsania.springboot.iot.password=" + PASSWORD).run();
    }

    @AfterAll
    static void stop() {
        // The contexts close before the broker, so their clients can disconnect while the server
        // is still up.
        consumer.close();
        provider.close();
        broker.stopServer();
    }

    static void publish(String topic, String payload) throws Exception {
        // Uses a fresh client per message with the fixed id tester, at QoS 0 and not retained, so
        // only current subscribers see it.
        MqttClient client = new MqttClient(host, "tester", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName("tester");
        options.setPassword(PASSWORD.toCharArray());
        client.connect(options);
        client.publish(topic, payload.getBytes(), 0, false);
        client.disconnect();
        client.close();
    }

    static void awaitLog(CapturedOutput output, String text) throws InterruptedException {
        // Polls for up to 50 × 100 ms, about five seconds, since delivery is asynchronous; the
        // final assert fails with the text as its message.
        for (int i = 0; i < 50 && !output.getOut().contains(text); i++) {
            Thread.sleep(100);
        }
        assertTrue(output.getOut().contains(text), text);
    }

    static Result availables(String providerName) {
        return consumer.getBean("UserAction", UserAction.class).availables(providerName, new AvailablesBody());
    }

    @Test
    void startSubscribesConfiguredTopicsAndHidesPassword(CapturedOutput output) throws Exception {
        // /extra/ping matches the provider's extra subscription but no service, which should
        // produce the expected log line.
        publish("/extra/ping", "{}");
        awaitLog(output, "无法提供服务1,topic=/extra/ping");
        assertTrue(output.getOut().contains("\"username\":\"provider\""));
        // The startup log shows the connection settings with the username but without the
        // password.
        assertFalse(output.getOut().contains(PASSWORD));
    }

    @Test
    void consumerCallsProvider() throws Exception {
        assertEquals(Result.SUCCESS, availables("provider").getResult_code());
        // use also builds a proxy on demand, apart from the registered bean.
        UserAction userAction = consumer.getBean(IotService.class).use(UserAction.class);
        assertEquals(Result.SUCCESS, userAction.availables("provider", new AvailablesBody()).getResult_code());
        // 接口由嵌套的类加载器(如可执行jar)加载时, 系统类加载器看不到它
        try (URLClassLoader nested = new URLClassLoader(new URL[]{UserAction.class.getProtectionDomain().getCodeSource().getLocation()}, null)) {
            Class<?> nestedUserAction = nested.loadClass(UserAction.class.getName());
            // The proxy must implement the interface as loaded by that loader, not the copy on the
            // test class path.
            assertTrue(nestedUserAction.isInstance(consumer.getBean(IotService.class).use(nestedUserAction)));
        }
    }

    @Test
    void failuresAnswerFailOrAreDropped(CapturedOutput output) throws Exception {
        Result result = availables("nobody");
        assertEquals(Result.FAIL, result.getResult_code());
        // No provider answers as nobody, so the failure result carries an error code beginning
        // with LOCAL:.
        assertTrue(result.getError_code().startsWith("LOCAL:"));
        Faulty faulty = consumer.getBean(IotService.class).use(Faulty.class);
        // The provider's exception comes back as a FAIL result.
        assertEquals(Result.FAIL, faulty.boom("provider", new AvailablesBody()).getResult_code());

        // An unknown service path whose payload has a return topic must produce its own log line.
        publish("/proservs/provider/prod/unknown/path", "{\"_returnTopic\":\"/return/x\"}");
        awaitLog(output, "无效服务3,topic=/proservs/provider/prod/unknown/path");
        // A known method path whose payload has no _returnTopic expects a different log line.
        publish("/proservs/provider/prod" + USER_ACTION, "{}");
        awaitLog(output, "无效服务4,topic=/proservs/provider/prod" + USER_ACTION);
    }

    /**
     * Posts JSON to the provider's random HTTP port, read from local.server.port, and accepts any
     * response type.
     */
    static ResponseEntity<String> post(String path, String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.ALL));
        return new TestRestTemplate().postForEntity("http://127.0.0.1:" + provider.getEnvironment().getProperty("local.server.port")
                + path, new HttpEntity<>(json, headers), String.class);
    }

    static JSONObject postBody(String path, String json) {
        return JSON.parseObject(post(path, json).getBody());
    }

    @Test
    void providerHttpApi() {
        JSONObject service = postBody("/Provider/allServices", "{}").getJSONArray("data").getJSONObject(0);
        assertEquals(UserAction.class.getName(), service.getString("type"));
        assertEquals(7, service.getIntValue("methodSize"));

        assertTrue(postBody("/Provider/serviceInfo", "{\"name\":\"" + UserAction.class.getName() + "\"}")
                .getJSONArray("data").contains(USER_ACTION));
        // A blank name is rejected with HTTP 400, while an unknown type name gets a normal FAIL
        // body.
        assertEquals(400, post("/Provider/serviceInfo", "{\"name\":\"\"}").getStatusCodeValue());
        assertEquals(Result.FAIL, postBody("/Provider/serviceInfo", "{\"name\":\"x.Unknown\"}").getString("result_code"));

        // runMethod takes a topic path as its name and the body as a JSON string; an unknown path
        // gives FAIL.
        assertEquals(Result.SUCCESS, postBody("/Provider/runMethod", "{\"name\":\"" + USER_ACTION + "\",\"data\":\"{}\"}")
                .getString("result_code"));
        assertEquals(Result.FAIL, postBody("/Provider/runMethod", "{\"name\":\"/x/y\",\"data\":\"{}\"}").getString("result_code"));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void subscribeAddsTopicAndStopEndsSubscription() {
        IotService iotService = provider.getBean(IotService.class);
        // After subscribing to /proservs/alias/#, the provider also answers calls addressed to
        // alias.
        iotService.subscribe("/proservs/alias/#");
        assertEquals(Result.SUCCESS, availables("alias").getResult_code());
        iotService.stop();
        // After stop the provider no longer answers, so the call fails.
        assertEquals(Result.FAIL, availables("provider").getResult_code());
    }
}
