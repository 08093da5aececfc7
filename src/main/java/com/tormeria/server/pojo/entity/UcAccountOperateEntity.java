/*
 * Audit row for one account action: channel, operation code, remark, account id and the request as
 * JSON text.
 */
package com.tormeria.server.pojo.entity;

import lombok.Data;

/**
 * 账户操作记录 uc_account_operate
 */
@Data
public class UcAccountOperateEntity {
    private Integer id;
    private String channelCode;
    /** AccountEnums.AccountOperationEnum 的值 */
    private Short operation;
    private String remark;
    private String accountId;
    private String requestJson;

    public UcAccountOperateEntity(String channelCode, Short operation, String remark, String accountId, String requestJson) {
        this.channelCode = channelCode;
        this.operation = operation;
        this.remark = remark;
        this.accountId = accountId;
        this.requestJson = requestJson;
    }
}
