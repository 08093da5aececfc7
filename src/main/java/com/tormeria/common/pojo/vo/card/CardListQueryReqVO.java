/*
 * Filters for the management card list: free search text, organ codes, card type, organ, a time
 * window and paging.
 */
package com.tormeria.common.pojo.vo.card;

import com.tormeria.common.pojo.vo.BaseReqVO;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 管理端查询就诊卡列表请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CardListQueryReqVO extends BaseReqVO {
    /** 账号、userId 等查询条件 */
    private String searchParam;
    /** 机构 code, 逗号分隔 */
    private String organIds;
    /** 为空时分页查询 */
    private String source;
    /**
     * Paging defaults to page 1 with 10 rows unless set; because these fields are int, they can
     * never be null.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    private String cardTypeCode;
    private String organCode;
    private String startTime;
    private String endTime;
}
