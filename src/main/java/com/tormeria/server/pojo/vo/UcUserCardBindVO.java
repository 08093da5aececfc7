/*
 * Account row returned by UcUserCardBindMapper.findAccountByCardNo for a card binding.
 */
package com.tormeria.server.pojo.vo;

import lombok.Data;

/**
 * 就诊卡绑定的账户信息
 */
@Data
public class UcUserCardBindVO {
    private String accountId;
    private String userId;
    private String cardId;
    /** 脱敏后的手机号 */
    private String tel;
}
