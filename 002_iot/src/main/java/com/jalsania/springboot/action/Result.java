/*
 * Response envelope built through factory methods. success leaves the error fields null, list puts
 * data on a success, and fail sets both error fields with no data.
 */
package com.jalsania.springboot.action;

import lombok.Data;

/**
 * 服务调用结果, 以JSON对象传递: result_code为SUCCESS或FAIL
 */
@Data
public class Result {
    public static final String SUCCESS = "SUCCESS";
    public static final String FAIL = "FAIL";

    /**
     * Snake-case names keep the JSON keys as result_code, error_code and error_des.
     */
    private String result_code;
    private String error_code;
    private String error_des;
    private Object data;

    public static Result success() {
        Result result = new Result();
        result.setResult_code(SUCCESS);
        return result;
    }

    public static Result list(Object list) {
        Result result = success();
        result.setData(list);
        return result;
    }

    public static Result fail(String errorCode, String errorDes) {
        Result result = new Result();
        result.setResult_code(FAIL);
        result.setError_code(errorCode);
        result.setError_des(errorDes);
        return result;
    }
}
