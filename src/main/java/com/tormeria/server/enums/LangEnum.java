/*
 * Maps each supported language constant to its locale string; for example, LANG_EN_US gives
 * "en_US" from getLanguage.
 */
package com.tormeria.server.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 账户支持的语言
 */
@Getter
@AllArgsConstructor
public enum LangEnum {
    LANG_ZH_CN("zh_CN"),
    LANG_EN_US("en_US"),
    LANG_JA_JP("ja_JP"),
    LANG_KO_KR("ko_KR");

    private final String language;
}
