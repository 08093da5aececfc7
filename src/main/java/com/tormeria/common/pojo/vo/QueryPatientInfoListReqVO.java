/*
 * Asks for the patients linked to one user id; the BaseReqVO fields join equality and toString.
 */
package com.tormeria.common.pojo.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 查询患者列表请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class QueryPatientInfoListReqVO extends BaseReqVO {
    private String userId;
}
