/*
 * Shared by the three getbackpassword versions. It carries authCode and passwordNew but no old
 * password.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 忘记密码请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class GetbackPasswordReqVO extends BaseReqVO {
    private String accountNo;
    private String loginIp;
    private String authCode;
    private String passwordNew;
    private Short userType;
}
