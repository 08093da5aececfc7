/** Stand-in for the card centre's client library (not served anywhere): only the members this service calls. */
package com.tormeria.card.common.vo;

import lombok.Data;

/**
 * 注册或绑定就诊卡请求
 */
@Data
public class RegisterCardReqVO {
    private String appCode;
    private String channelCode;
    private String organCode;
    private String organName;
    private String cardTypeCode;
    private String credTypeCode;
    private String credNo;
    private String patientName;
    private String tel;
}
