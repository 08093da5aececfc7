package com.tormeria.common.enums;

/**
 * 登录设备类型，令牌中的 deviceType 即其名称
 */
public enum LoginDeviceType {
    /**
     * Renaming a constant changes the string that is accepted in requests and stored in tokens.
     */
    ANDROID, IOS, PC, H5, APPLET
}
