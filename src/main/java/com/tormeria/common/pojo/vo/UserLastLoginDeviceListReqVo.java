/*
 * Batches several user-id and user-type lookups into one request list.
 */
package com.tormeria.common.pojo.vo;

import java.util.List;

import lombok.Data;

/**
 * 批量查询最后登录设备请求
 */
@Data
public class UserLastLoginDeviceListReqVo {
    private List<UserLastLoginDeviceReqVo> lastLoginDeviceReqList;
}
