/*
 * Uniform response body: code is "200" unless the builder sets another; message and data are left
 * unset unless given.
 */
package com.calretor.plus.gaea.bean;

import lombok.Builder;
import lombok.Data;

/**
 * 统一返回结果
 */
@Data
@Builder
public class ResponseBean {

    @Builder.Default
    private String code = "200";

    private String message;

    private Object data;
}
