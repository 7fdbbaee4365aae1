/*
 * Behaves as an ordinary Spring Data page for content, paging and total. The only addition is the
 * count row passed in at construction.
 */
package com.jalsania.springboot.data;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;

/**
 * 分页结果, 带COUNT查询的整行(可含total以外的统计列)
 */
public class PageResult<T> extends PageImpl<T> {

    /**
     * Stored as given at construction; it may be null if the caller passes null.
     */
    private final JSONObject countResult;

    public PageResult(List<T> content, Pageable pageable, long total, JSONObject countResult) {
        super(content, pageable, total);
        this.countResult = countResult;
    }

    public JSONObject getCountResult() {
        return countResult;
    }
}
