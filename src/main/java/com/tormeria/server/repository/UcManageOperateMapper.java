package com.tormeria.server.repository;

import org.apache.ibatis.annotations.Mapper;

/**
 * 管理操作记录
 */
@Mapper
public interface UcManageOperateMapper {
}
