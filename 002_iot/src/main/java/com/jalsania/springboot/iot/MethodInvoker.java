/*
 * Wraps one provided method so that a JSON request can call it on the bound service bean and get
 * its result back as a JSON string.
 */
package com.jalsania.springboot.iot;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@ToString(exclude = "serviceInfo")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class MethodInvoker {

    private static final Logger log = LoggerFactory.getLogger(MethodInvoker.class);

    /**
     * 服务实例与信息对象
     */
    private ServiceInfo serviceInfo;

    /**
     * 此请求对应的path
     */
    private String path;

    /**
     * 此请求对应的方法
     */
    private Method method;

    /**
     * 请求参数类型
     */
    private Class<?> bodyType;

    /**
     * 返回值类型
     */
    private Class<?> resultType;

    /**
     * The method needs at least two parameters, and the second is the body type. Example: path
     * "/Foo/{methodName}" for method bar becomes "/Foo/bar".
     */
    public MethodInvoker(ServiceInfo serviceInfo, String path, Method method) {
        this.serviceInfo = serviceInfo;
        this.path = path.replace("{methodName}", method.getName());
        this.method = method;
        this.bodyType = method.getParameterTypes()[1];
        this.resultType = method.getReturnType();
    }

    public String invoke(JSONObject payload) {
        Object result = null;
        try {
            // The first argument is passed as null; the payload is converted into the second
            // parameter's type.
            result = this.method.invoke(this.serviceInfo.getTarget(), null, payload.toJavaObject(this.bodyType));
        } catch (Throwable e) {
            log.error("调用失败", e);
            JSONObject errorResult = new JSONObject();
            errorResult.put("result_code", "FAIL");
            errorResult.put("error_code", "IllegalAccessException");
            errorResult.put("error_des", e.getMessage());
            result = errorResult;

        }
        return JSONObject.toJSONString(result);
    }
}
