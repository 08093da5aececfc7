/*
 * Batch wrapper. @NotNull forbids a null list but accepts an empty one.
 */
package com.tormeria.common.pojo.vo;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 批量查询用户id请求
 */
@Data
public class FindUserIdListReq {
    @NotNull
    private List<FindUserIdReqVO> findUserIdReqVOS;
}
