/*
 * The organCodeReqVO field is a plain list of organ code strings; a user id travels alongside, and
 * the BaseReqVO fields join equality and toString.
 */
package com.tormeria.common.pojo.vo.card;

import com.tormeria.common.pojo.vo.BaseReqVO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 查询机构绑卡数量请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class OrganCodeListReqVO extends BaseReqVO {
    private List<String> organCodeReqVO;
    private String userId;
}
