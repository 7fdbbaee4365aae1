/*
 * Exposes the IoT service registry over HTTP through the injected IotService. It lists the
 * provided services, returns the method paths of one service matched by type name, and runs a
 * registered method by name with JSON-parsed arguments.
 */
package com.jalsania.springboot.iot.action;

import com.alibaba.fastjson.JSON;
import com.jalsania.springboot.action.Result;
import com.jalsania.springboot.iot.IotService;
import com.jalsania.springboot.iot.MethodInvoker;
import com.jalsania.springboot.iot.ServiceInfo;
import com.jalsania.springboot.iot.spi.action.ProviderAction;

import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RestController;

@RestController("iot-service://ProviderAction")
public class ProviderActionImpl implements ProviderAction {

    @Resource
    private IotService iotService;

    @Override
    public Result allServices(AllServicesBody body) {
        return Result.list(iotService.provideList());
    }

    @Override
    public Result serviceInfo(ServiceInfoBody body) {
        // Linear scan where the first ServiceInfo whose type name equals the requested name wins,
        // so duplicate names resolve to the earliest in iteration order.
        for (ServiceInfo serviceInfo : iotService.getServiceInfos()) {
            if (serviceInfo.getType().getName().equals(body.getName())) {
                return Result.list(serviceInfo.getMethodInfos().stream().map(MethodInvoker::getPath).collect(Collectors.toList()));
            }
        }
        return Result.fail("NOT_FOUND", body.getName());
    }

    @Override
    public Result runMethod(RunMethodBody body) {
        MethodInvoker methodInvoker = iotService.getMethodInfoMap().get(body.getName());
        if (methodInvoker == null) {
            return Result.fail("NOT_FOUND", body.getName());
        }
        // The body's data string is parsed as JSON and handed to the invoker, and the invoker's
        // output is parsed back into a Result.
        return JSON.parseObject(methodInvoker.invoke(JSON.parseObject(body.getData())), Result.class);
    }
}
