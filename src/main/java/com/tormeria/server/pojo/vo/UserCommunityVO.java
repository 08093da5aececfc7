package com.tormeria.server.pojo.vo;

import lombok.Data;

/**
 * 用户与社区关系（UcCommunityUserMapper 的参数/返回类型，现有代码未使用其属性）
 */
@Data
public class UserCommunityVO {
}
