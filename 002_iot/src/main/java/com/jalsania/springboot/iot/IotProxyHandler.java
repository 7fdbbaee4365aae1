/*
 * Dynamic-proxy handler that forwards interface calls to a remote provider.
 */
package com.jalsania.springboot.iot;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 被使用(uses)的服务接口的代理: 调用经IotService.rpc发往提供者
 */
public class IotProxyHandler implements InvocationHandler {

    /**
     * Must be set before the first forwarded call, or invoke fails with a NullPointerException.
     */
    private IotService iotService;

    public void setIotService(IotService iotService) {
        this.iotService = iotService;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // equals, hashCode and toString run on the handler itself instead of being sent as remote
        // calls.
        if (Object.class.equals(method.getDeclaringClass())) {
            return method.invoke(this, args);
        }
        return iotService.rpc(method, args);
    }
}
