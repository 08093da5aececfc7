package com.tormeria.common.pojo.vo;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 微信小程序授权请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class WxAppletReqVO extends BaseReqVO {
    /** 小程序配置类型（uc_wx_applet_config.app_id_type） */
    @NotBlank
    private String appIdType;
    /** wx.login 得到的登录凭证 */
    private String code;
}
