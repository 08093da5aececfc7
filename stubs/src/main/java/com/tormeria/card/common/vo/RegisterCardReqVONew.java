/** Stand-in for the card centre's client library (not served anywhere): only the members this service calls. */
package com.tormeria.card.common.vo;

/**
 * 注册或绑定就诊卡请求（支持护照等证件）
 */
public class RegisterCardReqVONew extends RegisterCardReqVO {
}
