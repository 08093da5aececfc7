/*
 * Wraps the returned device rows in the list field decivceList.
 */
package com.tormeria.common.pojo.vo;

import java.util.List;

import lombok.Data;

/**
 * 批量查询最后登录设备响应
 */
@Data
public class UserLastLoginDeviceListRespVo {
    private List<UserLastLoginDeviceRespVo> decivceList;
}
