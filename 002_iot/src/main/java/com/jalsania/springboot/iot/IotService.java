/*
 * Runs an RPC layer over MQTT in which one instance can both serve methods and call them. start()
 * binds the provided service beans to topic paths, builds a client name from the username and
 * roles, and opens an inbound adapter on the subscribed topics plus a separate outbound handler.
 * Each inbound message reaches handleMessage. On topics under /return/ it hands the payload to a
 * waiting caller's queue. On topics under /proservs/ it invokes the matching local method and
 * publishes the JSON result to the caller's return topic. rpc, reached through proxies, publishes
 * a request and then waits on a one-slot queue keyed by a fresh return topic.
 */
package com.jalsania.springboot.iot;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.jalsania.springboot.iot.prototype.MqttAdapter;
import com.jalsania.springboot.iot.prototype.OutMqttPahoMessageHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import lombok.SneakyThrows;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.integration.channel.DirectChannel;
import org.springframework.integration.mqtt.core.DefaultMqttPahoClientFactory;
import org.springframework.integration.mqtt.inbound.MqttPahoMessageDrivenChannelAdapter;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.MessagingException;
import org.springframework.messaging.support.GenericMessage;
import org.springframework.util.StringUtils;

public class IotService implements MessageHandler {

    private static final Logger log = LoggerFactory.getLogger(IotService.class);
    
    @Autowired
    private ApplicationContext applicationContext;
    
    @Autowired
    private IotServiceConfig config;

    private DirectChannel mqttInputChannel;

    private DirectChannel mqttOutputChannel;

    /**
     * Decides the client name suffix and the extra subscriptions, but only start() reads it, so
     * roles added later change neither.
     */
    private Set<Role> roles = new HashSet<>();

    private MqttConnectOptions options = new MqttConnectOptions();

    private DefaultMqttPahoClientFactory clientFactory = new DefaultMqttPahoClientFactory();

    private MqttPahoMessageDrivenChannelAdapter adapter;
    private List<ServiceInfo> serviceInfos = new ArrayList<>();
    /**
     * Keyed by MethodInvoker path, which must equal the method part that MethodMatcher cuts from a
     * request topic.
     */
    private HashMap<String, MethodInvoker> methodInfoMap = new HashMap<>();
    /**
     * One entry per rpc call in flight, keyed by its return topic; rpc removes the entry in its
     * finally block.
     */
    private ConcurrentHashMap<String, ArrayBlockingQueue<String>> returnQueues = new ConcurrentHashMap<>();

    private List<ProvideConfig> provideList;
    private IotProxyHandler iotProxyHandler;
    private Class[] uses;

    /**
     * Each rpc call takes two pool tasks: one waits on the reply queue and one sends the request.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Options come from the constructor argument, so clientFactory is configured before start();
     * subscribing this service makes it the only consumer of inbound messages.
     */
    public IotService(IotServiceConfig config) {
        this.config = config;
        initOptions();
        mqttInputChannel = new DirectChannel();
        mqttOutputChannel = new DirectChannel();
        mqttInputChannel.subscribe(this);
    }

    private void initOptions() {

        options.setServerURIs(new String[]{config.getHost()});

        options.setUserName(config.getUsername());
        // The password must be non-null, or toCharArray throws here and the bean cannot be built.
        options.setPassword(config.getPassword().toCharArray());
        clientFactory.setConnectionOptions(options);
    }

    @PostConstruct
    public void init() {
        start();
    }

    /**
     * Needs provideList, iotProxyHandler and uses set beforehand; roles are all collected before
     * the client name and topic list are built, because both depend on them.
     */
    public void start() {
        // The shared proxy handler learns its service here, so proxy calls can reach rpc.
        iotProxyHandler.setIotService(this);
        if (uses.length > 0) {
            roles.add(Role.CONSUMER);
        }

        for (ProvideConfig provideConfig : provideList) {
            provide(provideConfig);
        }

        for (ServiceInfo serviceInfo : serviceInfos) {
            // getBean by type fails when no single bean of that type exists, and start() then
            // stops.
            serviceInfo.setTarget(
                    applicationContext.getBean(
                            serviceInfo.getType()
                    )
            );
            for (MethodInvoker methodInvoker : serviceInfo.getMethodInfos()) {
                log.info("provide={}", methodInvoker);
                // If two invokers share a path, the later one replaces the earlier one.
                methodInfoMap.put(methodInvoker.getPath(), methodInvoker);
            }
        }

        // 日志中不输出密码
        SimplePropertyPreFilter configLogFilter = new SimplePropertyPreFilter();
        configLogFilter.getExcludes().add("password");
        log.info("config={}", JSON.toJSONString(config, configLogFilter, SerializerFeature.PrettyFormat));

        // Example: username "dev1" with only PROVIDER gives "dev1-PROVIDER-<millis>"; the
        // timestamp keeps restarts from reusing a name.
        String clientName = config.getUsername();

        // 追加角色
        if (roles.size() > 0) {
            for (Role role : roles) {
                clientName += "-" + role.name();
            }
        }
        clientName += "-" + System.currentTimeMillis();
        // Copied, so the topics added below leave the configured list unchanged.
        List<String> topics = new ArrayList<>(config.getTopices());

        if (roles.contains(Role.CONSUMER)) {
            // A consumer subscribes to every topic, which includes the /return/ replies its calls
            // wait for.
            topics.add("/#");
        }
        if (roles.contains(Role.PROVIDER)) {
            // Matches the request topics that rpc builds when args[0] equals this username.
            topics.add("/proservs/" + config.getUsername() + "/#");
        }
        // The client-specific topic is subscribed whatever the roles.
        topics.add("/clients/" + clientName + "/#");

        // 初始化输入、输出通道
        adapter = applicationContext.getBean(
                MqttAdapter.class,
                clientName,
                clientFactory,
                this.mqttInputChannel,
                topics
        );

        // The outbound connection gets its own client id, distinct from the inbound adapter's.
        OutMqttPahoMessageHandler handler = applicationContext.getBean(
                OutMqttPahoMessageHandler.class,
                clientName + "-2",
                clientFactory
        );

        handler.setAsync(true);
        this.mqttOutputChannel.subscribe(handler);

        // The outbound side starts first, so it is running before any request can arrive through
        // the adapter.
        handler.start();
        adapter.start();

        log.info("started");
    }

    /**
     * Only records service classes; their targets and map entries are created in start(), so calls
     * made after start() add no callable methods.
     */
    public void provide(ProvideConfig provideConfig) {
        this.roles.add(Role.PROVIDER);
        for (Class<?> serviceClass : provideConfig.getValue()) {
            serviceInfos.add(new ServiceInfo(provideConfig.getPathRule(), serviceClass));
        }
    }

    /**
     * Works only after start(), since adapter is assigned there.
     */
    public void subscribe(String topic) {
        adapter.addTopic(topic);
    }

    @Override
    public void handleMessage(Message<?> message) throws MessagingException {
        if (log.isDebugEnabled()) {
            log.info("message={}", message);
        }

        // A message without this header becomes an empty topic and is dropped below.
        String receivedTopic = message.getHeaders().getOrDefault("mqtt_receivedTopic", "").toString();

        if (log.isDebugEnabled()) {
            log.info("receivedTopic={}", receivedTopic);
            log.info("payload={}", message.getPayload());
        }
        if (StringUtils.isEmpty(receivedTopic)) {
            return;
        }
        // 响应
        if (receivedTopic.startsWith("/return/")) {
            // 存入响应map
            ArrayBlockingQueue<String> queue = this.returnQueues.get(receivedTopic);
            // No queue means the call already returned, by reply or by timeout, because rpc
            // removes it in finally; late replies end here.
            if (queue == null) {
                log.error("return超时,topic={}", receivedTopic);
                return;
            }
            queue.add(message.getPayload().toString());
        } else if (receivedTopic.startsWith("/proservs/")) {
            MethodMatcher matcher = MethodMatcher.of(receivedTopic);
            if (matcher == null) {
                log.error("无效服务2,topic={}", receivedTopic);
                return;
            }
            if (log.isDebugEnabled()) {
                log.info("matcher,matcher={}", matcher);
            }
            MethodInvoker methodInvoker = this.methodInfoMap.get(matcher.getMethod());
            if (methodInvoker == null) {
                log.error("无效服务3,topic={}", receivedTopic);
                return;
            }
            
            JSONObject payload = JSON.parseObject(message.getPayload().toString());
            
            // The caller puts _returnTopic into the payload; without it there is nowhere to reply,
            // so the request is dropped.
            String returnTopic = payload.getString("_returnTopic");
            if (returnTopic == null) {
                log.error("无效服务4,topic={}", receivedTopic);
                return;
            }

            if (log.isDebugEnabled()) {
                log.info("methodInvoker,methodInvoker={}", methodInvoker);
            }
            // Runs on the thread that delivered the message, since a DirectChannel calls its
            // subscriber directly.
            String returnPayload = methodInvoker.invoke(payload);

            if (log.isDebugEnabled()) {
                log.info("responseBody={}", returnPayload);
            }
            // The reply is sent with QoS 0 and not retained, the same headers rpc uses for
            // requests.
            Map<String, Object> returnHeaders = new HashMap<>();
            returnHeaders.put("mqtt_topic", returnTopic);
            returnHeaders.put("mqtt_qos", 0);
            returnHeaders.put("mqtt_retained", false);
            returnHeaders.put("mqtt_duplicate", false);
            GenericMessage returnMessage = new GenericMessage(returnPayload, returnHeaders);
            mqttOutputChannel.send(returnMessage);

        } else {
            log.error("无法提供服务1,topic={}", receivedTopic);
            return;
        }


    }

    /**
     * Adding CONSUMER after start() does not add the "/#" subscription.
     */
    public <T> T use(Class<?> service) {
        roles.add(Role.CONSUMER);
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service}, iotProxyHandler);
    }

    /**
     * args[0] names the provider and args[1] is the request body. Example: Foo.bar with
     * args[0]="dev1" publishes to "/proservs/dev1/prod/Foo/bar" and waits on
     * "/return/dev1/<uuid>".
     */
    public Object rpc(Method method, Object[] args) {

        String topic = "/proservs/" + args[0] + "/prod/" + method.getDeclaringClass().getName() + "/" + method.getName();
        String returnTopic = "/return/" + args[0] + "/" + UUID.randomUUID();

        Map<String, Object> headers = new HashMap<>();
        headers.put("mqtt_topic", topic);
        headers.put("mqtt_qos", 0);
        headers.put("mqtt_retained", false);
        headers.put("mqtt_duplicate", false);

        // args[1] must serialize to a JSON object; otherwise the cast throws outside the try and
        // reaches the caller.
        JSONObject payload = (JSONObject) JSON.toJSON(args[1]);
        payload.put("_returnTopic", returnTopic);

        GenericMessage<String> message = new GenericMessage<>(payload.toJSONString(), headers);

        ArrayBlockingQueue<String> arrayBlockingQueue = new ArrayBlockingQueue<>(1);

        // The queue is registered before the request goes out, so even an immediate reply finds
        // it.
        this.returnQueues.put(returnTopic, arrayBlockingQueue);
        log.info("rpc={}", topic);
        Future<String> future = executorService.submit(() -> call(arrayBlockingQueue, message));
        try {
            // After five seconds a TimeoutException lands in the catch below; a null reply yields
            // a null return value.
            String result = future.get(5, TimeUnit.SECONDS);
            return JSONObject.parseObject(result, method.getReturnType());
        } catch (Throwable e) {
            log.error("rpc失败,topic={},returnTopic={}", topic, returnTopic, e);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result_code", "FAIL");
            jsonObject.put("error_code", "LOCAL:" + e.getClass().getSimpleName());
            jsonObject.put("error_des", e.getMessage());
            // The method's return type must accept result_code, error_code and error_des for this
            // failure object to carry them.
            return jsonObject.toJavaObject(method.getReturnType());
        } finally {
            log.info("rpc结束={}", topic);
            this.returnQueues.remove(returnTopic);
        }
    }

    @SneakyThrows
    private String call(ArrayBlockingQueue<String> queue, GenericMessage<String> message) {
        // The send runs on another pool thread while this task blocks on the queue.
        executorService.submit(() -> this.mqttOutputChannel.send(message));
        // 比rpc的5秒等待更长: 无响应时由future.get超时, 得到FAIL结果
        return queue.poll(6, TimeUnit.SECONDS);
    }

    public void stop() {
        adapter.stop();
    }

    /**
     * Lists each provided service type with its number of methods.
     */
    public List<Map<String, Object>> provideList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (ServiceInfo serviceInfo : this.serviceInfos) {
            Map<String, Object> item = new HashMap<>();
            item.put("type", serviceInfo.getType());
            item.put("methodSize", serviceInfo.getMethodInfos().size());
            list.add(item);
        }
        return list;
    }

    public List<ServiceInfo> getServiceInfos() {
        return serviceInfos;
    }

    public Map<String, MethodInvoker> getMethodInfoMap() {
        return methodInfoMap;
    }

    public List<ProvideConfig> getProvideList() {
        return provideList;
    }

    public void setProvideList(List<ProvideConfig> provideList) {
        this.provideList = provideList;
    }

    public IotProxyHandler getIotProxyHandler() {
        return iotProxyHandler;
    }

    public void setIotProxyHandler(IotProxyHandler iotProxyHandler) {
        this.iotProxyHandler = iotProxyHandler;
    }

    public Class[] getUses() {
        return uses;
    }

    public void setUses(Class[] uses) {
        this.uses = uses;
    }
}
