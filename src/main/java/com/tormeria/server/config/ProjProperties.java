/*
 * Spring binds the settings under the "projprops" prefix into this single bean, and Lombok's @Data
 * generates the getters and setters other components use after injecting it. Fields with no
 * matching key in the configuration stay null, except the three that declare defaults here.
 */
package com.tormeria.server.config;

import java.util.List;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 项目的一些自定义配置项。
 * 通过配置文件中的 projprops 前缀标记
 * </p>
 *
 */
@Component
@ConfigurationProperties("projprops")
@Data
public class ProjProperties {
    /**
     * 这是腾讯地图地址：例如：http://apis.map.qq.com/ws/
     */
    private String txMapDomain;

    /**
     * 这是腾讯地图行政区划地址：例如： ws/district/v1/getchildren?
     */
    private String txMapDistrictUrl;
    /**
     * 这是腾讯地图地址：例如： place/v1/search?
     */
    private String txMapSearchUrl;
    /**
     * 用户获取用户经纬德钥匙
     */
    private String txMapKey;

    /**
     * 这是高德地图周边搜索地址：例如： rest/place/v1/around?
     */
    private String gdSearchUrl;
    /**
     * 这是高德地图KEY
     */
    private String gdKey;
    /**
     * 这是微信公众号的域名
     */
    private String wxChatOpenIdDomain;

    private String appOpenIdDomain;
    /**
     * 这是官方的域名
     */
    private String tormeriaDomain;
    /**
     * 用户调用公众号的标识
     */
    private String wxAppid;
    /**
     * 用户调用公众号的标识
     */
    private String wxSecret;
    private String jwtSecret;
    /**
     * umeng应用云端标识
     */
    private String umengClientCodeAndroid;
    /**
     * umeng应用云端标识
     */
    private String umengClientCodeIos;

    /**
     * These defaults hold only when the configuration omits the key, and any bound value replaces
     * them.
     */
    private Boolean i18nEnabled = true;
    private String i18nLocale = "ZH";

    private Boolean vercodeEnabled = true;
    /**
     * This is a raw List, so its elements have no declared type and readers must cast them.
     */
    private List vercodeEnabledAppcode;

    /**
     * There is no default, so this is null when unconfigured, and callers must check it before
     * unboxing.
     */
    private Integer autoExitDuration;
    private List autoExitAppcode;

    private String domainName;
    private String getDetail;
    private String msgPush;
    private String ssoClientId;
    private String ssoClientSecret;
    private String ssoTokenUrl;
    private String ssoUserUrl;

}
