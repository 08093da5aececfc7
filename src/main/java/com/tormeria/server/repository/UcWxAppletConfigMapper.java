/*
 * Reads mini-program credentials by appIdType, the key GetMiniProgramLinkResVo requires to be
 * non-blank.
 */
package com.tormeria.server.repository;

import com.tormeria.server.pojo.entity.UcWxAppletConfigEntity;

import java.util.Optional;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 微信小程序配置 uc_wx_applet_config
 */
@Mapper
public interface UcWxAppletConfigMapper {

    Optional<UcWxAppletConfigEntity> selectByAppIdType(@Param("appIdType") String appIdType);
}
