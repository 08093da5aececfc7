/*
 * Declares MyBatis mapper operations on user-to-community bindings: insert, fetch and update
 * single rows, list a community's users, bind or unbind a user, and set or clear a primary
 * community. The @Param names are the names the mapped SQL uses for its arguments.
 */
package com.tormeria.server.repository;

import com.tormeria.server.pojo.entity.UcCommunityUserEntity;
import com.tormeria.server.pojo.vo.UcCommunityUserVO;
import com.tormeria.server.pojo.vo.UserCommunityVO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface UcCommunityUserMapper {

    int insertSelective(UcCommunityUserEntity record);

    UcCommunityUserEntity selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(UcCommunityUserEntity record);

    List<UcCommunityUserVO> selectUserByCommunityId(@Param("communityId") Integer communityId);

    int unBindCommunity(@Param("userId") String userId);

    /**
     * The SQL sees the list as communityIdList, not under its Java name communities.
     */
    int bindCommunity(@Param("userId") String userId, @Param("communityIdList") List<Integer> communities);

    UcCommunityUserVO selectUserDetail(@Param("userId") String userId);

    UcCommunityUserEntity selectUserEntityByUserId(@Param("userId") String userId);

    /**
     * The request object is referenced in SQL as reqVO, so its fields are read as reqVO.property.
     */
    UserCommunityVO selectByUserIdAndCommunityId(@Param("reqVO") UserCommunityVO ucCommunityUserEntity);

    void setPrimaryCommunity(@Param("reqVO") UserCommunityVO reqVO);

    void unBindPrimaryCommunity(@Param("userId") String userId);
}
