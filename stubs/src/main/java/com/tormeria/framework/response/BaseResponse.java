/** Stand-in for the maker's framework library (not served anywhere): only the members this service calls. */
package com.tormeria.framework.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 统一响应：code "1" 成功，"0" 失败，errCode 为具体错误编码。
 */
@Data
@NoArgsConstructor
public class BaseResponse<T> {
    public static final String SUCCESS = "1";
    public static final String FAIL = "0";

    private String code;
    private String msg;
    private T data;
    private String errCode;

    public BaseResponse(String code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static <T> BaseResponse<T> success() {
        return success(null);
    }

    public static <T> BaseResponse<T> success(T data) {
        return new BaseResponse<>(SUCCESS, "success", data);
    }

    public static <T> BaseResponse<T> error(String msg) {
        return new BaseResponse<>(FAIL, msg, null);
    }

    public static <T> BaseResponse<T> error(IError error) {
        return error(error, error.getMsg());
    }

    public static <T> BaseResponse<T> error(IError error, String msg) {
        BaseResponse<T> resp = new BaseResponse<>(FAIL, msg, null);
        resp.setErrCode(error.getErrCode());
        return resp;
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public boolean isSuccess() {
        return SUCCESS.equals(code);
    }
}
