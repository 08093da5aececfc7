package com.tormeria.server.service;

import com.tormeria.server.enums.CommonEnums;
import com.tormeria.server.enums.UserEnums;

/**
 * 消息发布服务
 */
public interface IMessageService {

    /**
     * 使登录令牌失效, token 可为 null
     */
    void tokenInvalidMsg(String token, CommonEnums.TokenInvalidCause cause);

    /**
     * 患者与用户绑定/解绑通知
     */
    void patientActionMsg(String userId, String patientId, UserEnums.PatientInfoStatusEnum action);
}
