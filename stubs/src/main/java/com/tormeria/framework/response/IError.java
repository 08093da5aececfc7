/** Stand-in for the maker's framework library (not served anywhere): only the members this service calls. */
package com.tormeria.framework.response;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 错误码约定：错误编码与默认提示。
 */
public interface IError {

    IError FEIGN_FAIL = Common.FEIGN_FAIL;

    IError DATA_NOT_EXIST = Common.DATA_NOT_EXIST;

    String getErrCode();

    String getMsg();

    /**
     * 框架自带的通用错误。
     */
    @Getter
    @AllArgsConstructor
    enum Common implements IError {
        FEIGN_FAIL("F0001", "远程服务调用失败"),
        DATA_NOT_EXIST("F0002", "数据不存在");

        private final String errCode;
        private final String msg;
    }
}
