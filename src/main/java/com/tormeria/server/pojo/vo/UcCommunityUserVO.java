package com.tormeria.server.pojo.vo;

import lombok.Data;

/**
 * 社区用户信息（UcCommunityUserMapper 的返回类型，现有代码未使用其属性）
 */
@Data
public class UcCommunityUserVO {
}
