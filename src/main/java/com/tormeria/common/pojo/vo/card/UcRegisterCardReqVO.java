/*
 * Inherits every UcBindCardReqVO field and adds card type, credential type and number, and account
 * number; equality and toString include the inherited fields.
 */
package com.tormeria.common.pojo.vo.card;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 无卡注册或绑定就诊卡请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class UcRegisterCardReqVO extends UcBindCardReqVO {
    /** "1703" 为虚拟卡 */
    private String cardTypeCode;
    /** "01" 身份证, "09" 户口簿 */
    private String credTypeCode;
    private String credNo;
    /** 绑定账号, 用于查找 userId */
    private String accountNo;
}
