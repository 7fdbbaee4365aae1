package com.jalsania.springboot.iot.action;

import com.jalsania.springboot.action.Result;
import com.jalsania.springboot.iot.IotService;
import com.jalsania.springboot.iot.spi.action.ProviderAction;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component("iot-service://ProviderAction")
public class ProviderActionImpl implements ProviderAction {

    @Resource
    private IotService iotService;

    @Override
    public Result allServices(AllServicesBody body) {
        return Result.list(iotService.provideList());
    }

    @Override
    public Result serviceInfo(ServiceInfoBody body) {
        return Result.success();
    }

    @Override
    public Result runMethod(RunMethodBody body) {
        return Result.success();
    }
}
