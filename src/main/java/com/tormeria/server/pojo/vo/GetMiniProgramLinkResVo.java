/*
 * Bean Validation rejects a blank appIdType; path and query carry no constraint and may be null.
 */
package com.tormeria.server.pojo.vo;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 获取小程序链接请求
 */
@Data
public class GetMiniProgramLinkResVo {
    /** 小程序配置类型（uc_wx_applet_config.app_id_type） */
    @NotBlank
    private String appIdType;
    /** 小程序页面路径 */
    private String path;
    private String query;
}
