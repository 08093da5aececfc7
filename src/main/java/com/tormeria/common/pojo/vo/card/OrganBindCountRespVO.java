/*
 * An organ code with its Long bound-card count.
 */
package com.tormeria.common.pojo.vo.card;

import lombok.Data;

/**
 * 机构绑卡数量
 */
@Data
public class OrganBindCountRespVO {
    private String organCode;
    private Long count;
}
