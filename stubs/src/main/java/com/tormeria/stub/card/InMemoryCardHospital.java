/** Stand-in for the card centre's organ-configuration service: answers from stub/organ-config.json. */
package com.tormeria.stub.card;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.card.client.ICardHospitalFeignClient;
import com.tormeria.card.common.vo.OrganConfigReqVO;
import com.tormeria.card.common.vo.OrganConfigRespVO;
import com.tormeria.framework.response.BaseResponse;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

/**
 * 机构配置（绑卡上限、释放时间、聚合卡状态），按机构编码读取数据文件
 */
@Component
public class InMemoryCardHospital implements ICardHospitalFeignClient {

    private final Map<String, OrganConfigRespVO> organs;

    public InMemoryCardHospital() throws IOException {
        try (InputStream in = new ClassPathResource("stub/organ-config.json").getInputStream()) {
            organs = JSON.parseObject(in, new TypeReference<Map<String, OrganConfigRespVO>>() { }.getType());
        }
    }

    @Override
    public BaseResponse<OrganConfigRespVO> getOrganConfig(OrganConfigReqVO reqVO) {
        OrganConfigRespVO config = organs.get(reqVO.getOrganCode());
        return config == null ? BaseResponse.error("机构配置不存在: " + reqVO.getOrganCode()) : BaseResponse.success(config);
    }
}
