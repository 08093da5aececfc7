package com.tormeria.server.repository;

import org.apache.ibatis.annotations.Mapper;

/**
 * 管理操作记录（现有代码只注入，不调用任何方法）
 */
@Mapper
public interface UcManageOperateMapper {
}
