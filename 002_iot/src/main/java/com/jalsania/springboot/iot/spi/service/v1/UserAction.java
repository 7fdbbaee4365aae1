/*
 * Contract shared by provider and consumer. Each of the seven operations takes a session and its
 * own body type and returns a Result.
 */
package com.jalsania.springboot.iot.spi.service.v1;

import com.jalsania.springboot.action.Result;

import lombok.Data;

/**
 * 用户服务: 第一个参数为会话(调用方传入提供者的username), 第二个为请求体
 */
public interface UserAction {
    Result info(Object session, InfoBody body);

    Result create(Object session, CreateBody body);

    Result update(Object session, UpdateBody body);

    Result remove(Object session, RemoveBody body);

    Result enable(Object session, EnableBody body);

    /**
     * The example consumer calls this with "provider" and "nobody" as sessions.
     */
    Result availables(Object session, AvailablesBody body);

    Result page(Object session, PageBody body);

    @Data
    class InfoBody {
    }

    @Data
    class CreateBody {
    }

    @Data
    class UpdateBody {
    }

    @Data
    class RemoveBody {
    }

    @Data
    class EnableBody {
    }

    @Data
    class AvailablesBody {
    }

    @Data
    class PageBody {
    }
}
