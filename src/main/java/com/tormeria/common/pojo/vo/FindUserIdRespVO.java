/*
 * One result item. usrType and queryStatus are both Short codes.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;

/**
 * 查询用户id响应项
 */
@Data
public class FindUserIdRespVO {
    private String reqId;
    private Short usrType;
    private Short queryStatus;
    private String userId;
}
