/** Stand-in for the card centre's client library (not served anywhere): only the members this service calls. */
package com.tormeria.card.common.vo;

import lombok.Data;

/**
 * 机构配置
 */
@Data
public class OrganConfigRespVO {
    /** 绑卡上限，空或负数为不限 */
    private Integer cardSlot;
    /** 解绑后卡释放时间（秒） */
    private Integer cardReleaseTime;
    /** 解绑后绑卡席位释放时间（秒） */
    private Integer slotReleaseTime;
    /** 1:支持聚合卡 */
    private Integer status;
}
