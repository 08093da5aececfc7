/** Stand-in for the card centre's client library (not served anywhere): only the members this service calls. */
package com.tormeria.card.common.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 机构配置查询请求
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OrganConfigReqVO {
    private String organCode;
    private String channelCode;
}
