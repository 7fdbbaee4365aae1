/*
 * Declares the provider HTTP contract: three POST endpoints under /Provider, each taking a JSON
 * body bound to a nested request class and returning a Result. Swagger metadata names the body and
 * result models, and @Valid checks each request body before it reaches the implementation.
 */
package com.jalsania.springboot.iot.spi.action;

import com.jalsania.springboot.action.Result;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;

import lombok.Data;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;

import springfox.documentation.annotations.ApiIgnore;

@Api(tags = "-提供者API")
public interface ProviderAction {
    // 列出所有服务，
    @ApiOperation(value = "列出所有服务")
    @ApiImplicitParams({
        // The dataType string must match the ApiModel value of the body class so Swagger links the
        // parameter to that model, while ApiIgnore hides the raw parameter itself.
        @ApiImplicitParam(name = "json", value = "JSON请求内容", required = true, dataType = "com_jalsania_springboot_iot_spi_action_Provider_allServicesBody", paramType = "body")
    })
    @ApiResponses({
            // A 200 response only means the request was handled; success must be judged from the
            // result code inside the body.
            @ApiResponse(code = 200, message = "请求成功，请判断result_code", response = AllServicesResult.class)
    })
    @ResponseBody
    @PostMapping(value = "/Provider/allServices", produces = {"application/x-json", "application/json"})
    Result allServices(@ApiIgnore @RequestBody @Valid AllServicesBody body);
    // 获取API详情

    @ApiOperation(value = "服务详情")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "json", value = "JSON请求内容", required = true, dataType = "com_jalsania_springboot_iot_spi_action_Provider_serviceInfoBody", paramType = "body")
    })
    @ApiResponses({
            @ApiResponse(code = 200, message = "请求成功，请判断result_code", response = ServiceInfoResult.class)
    })
    @ResponseBody
    @PostMapping(value = "/Provider/serviceInfo", produces = {"application/x-json", "application/json"})
    Result serviceInfo(@ApiIgnore @RequestBody @Valid ServiceInfoBody body);

    // 运行方法
    @ApiOperation(value = "运行方法")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "json", value = "JSON请求内容", required = true, dataType = "com_jalsania_springboot_iot_spi_action_Provider_runMethodBody", paramType = "body")
    })
    @ApiResponses({
            @ApiResponse(code = 200, message = "请求成功，请判断result_code", response = RunMethodResult.class)
    })
    @ResponseBody
    @PostMapping(value = "/Provider/runMethod", produces = {"application/x-json", "application/json"})
    Result runMethod(@ApiIgnore @RequestBody @Valid RunMethodBody body);



    @Data
    @ApiModel(value = "com_jalsania_springboot_iot_spi_action_Provider_allServicesBody", description = "根")
    class AllServicesBody {

    }

    /**
     * Result classes are empty and serve only as Swagger response models; the endpoints themselves
     * return Result.
     */
    @Data
    @ApiModel(value = "com_jalsania_springboot_iot_spi_action_Provider_allServicesResult", description = "根")
    class AllServicesResult {

    }

    @Data
    @ApiModel(value = "com_jalsania_springboot_iot_spi_action_Provider_serviceInfoBody", description = "根")
    class ServiceInfoBody {
        @NotEmpty
        @ApiModelProperty(notes = "name")
        private String name;

    }

    @Data
    @ApiModel(value = "com_jalsania_springboot_iot_spi_action_Provider_serviceInfoResult", description = "根")
    class ServiceInfoResult {

    }

    @Data
    @ApiModel(value = "com_jalsania_springboot_iot_spi_action_Provider_runMethodBody", description = "根")
    class RunMethodBody {
        /**
         * Key looked up in the registry's method map; an unknown name yields a NOT_FOUND failure.
         */
        @NotEmpty
        @ApiModelProperty(notes = "name")
        private String name;
        /**
         * Holds a raw JSON string, not a nested object; runMethod parses it, so it must contain
         * valid JSON.
         */
        @ApiModelProperty(notes = "data")
        private String data;

    }

    @Data
    @ApiModel(value = "com_jalsania_springboot_iot_spi_action_Provider_runMethodResult", description = "根")
    class RunMethodResult {

    }
}
