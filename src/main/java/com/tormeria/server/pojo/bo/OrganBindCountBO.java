/*
 * Same data as OrganBindCountRespVO, but the count field is named bindCount instead of count.
 */
package com.tormeria.server.pojo.bo;

import lombok.Data;

/**
 * 某机构下的绑卡数量
 */
@Data
public class OrganBindCountBO {
    private String organCode;
    private Long bindCount;
}
