package com.jalsania.springboot.iot.action;

import com.jalsania.springboot.action.Result;
import com.jalsania.springboot.iot.spi.service.v1.UserAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("iot-service://UserServiceImpl")
public class UserActionImpl implements UserAction {
    private static final Logger log = LoggerFactory.getLogger(UserActionImpl.class);
    @Override
    public Result info(Object session, InfoBody body) {
        return null;
    }

    @Override
    public Result create(Object session, CreateBody body) {
        return null;
    }

    @Override
    public Result update(Object session, UpdateBody body) {
        return null;
    }

    @Override
    public Result remove(Object session, RemoveBody body) {
        return null;
    }

    @Override
    public Result enable(Object session, EnableBody body) {
        return null;
    }

    @Override
    public Result availables(Object session, AvailablesBody body) {
        // Logs at info level with the body filling the placeholder, then reports success whatever
        // the session or body hold.
        log.info("availables,body={}", body);
        return Result.success();
    }

    @Override
    public Result page(Object session, PageBody body) {
        return null;
    }
}
