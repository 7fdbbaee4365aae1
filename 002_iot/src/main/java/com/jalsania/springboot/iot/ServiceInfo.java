/*
 * Describes one provided interface. The constructor resolves its path from a rule and builds one
 * invoker per public method, and the implementation is attached later through setTarget.
 */
package com.jalsania.springboot.iot;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 提供的服务: 接口类型、实现实例与各方法的调用器
 */
@Getter
public class ServiceInfo {
    private final Class<?> type;
    @Setter
    private Object target;
    private final List<MethodInvoker> methodInfos = new ArrayList<>();

    public ServiceInfo(String pathRule, Class<?> type) {
        this.type = type;
        // Example: rule "svc/{GroupName}" with UserAction gives
        // "svc/com.jalsania.springboot.iot.spi.service.v1.UserAction".
        String path = pathRule.replace("{GroupName}", type.getName());
        for (Method method : type.getMethods()) {
            methodInfos.add(new MethodInvoker(this, path, method));
        }
    }
}
