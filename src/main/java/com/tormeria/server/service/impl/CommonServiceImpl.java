/*
 * Draws a random four-character image captcha and stores its text in Redis for five minutes under
 * a fresh key. It returns that key together with the PNG encoded as Base64. The caller later
 * presents the key with the user's answer, and the Redis entry is the only record of the code. The
 * image size is bounded before any drawing starts.
 */
package com.tormeria.server.service.impl;

import com.tormeria.common.enums.ErrorEnum;
import com.tormeria.common.pojo.vo.VercodeRespVo;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.UUIDUtils;
import com.tormeria.server.exception.UserCenterRuntimeException;
import com.tormeria.server.service.ICommonService;
import com.tormeria.server.util.RedisUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 公共服务：图文验证码，文本存于 Redis（5 分钟），由 BaseService.verifyVercode 校验
 */
@Service
public class CommonServiceImpl implements ICommonService {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final int LENGTH = 4;
    private static final SecureRandom RANDOM = new SecureRandom();

    @Resource
    private RedisUtil redisUtil;

    @Override
    public BaseResponse<VercodeRespVo> getVerCode(int width, int height) {
        // Accepts sizes from 40 to 400 pixels wide and 20 to 200 high. Anything outside that range
        // is rejected as an invalid parameter.
        if (width < 40 || height < 20 || width > 400 || height > 200) {
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER);
        }
        StringBuilder code = new StringBuilder();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        // Eight noise lines are drawn first, with channels up to 199. The characters drawn
        // afterwards use darker colours (up to 119), so they stand out.
        for (int i = 0; i < 8; i++) {
            g.setColor(new Color(RANDOM.nextInt(200), RANDOM.nextInt(200), RANDOM.nextInt(200)));
            g.drawLine(RANDOM.nextInt(width), RANDOM.nextInt(height), RANDOM.nextInt(width), RANDOM.nextInt(height));
        }
        // The font size is three quarters of the height, for example 60 for a height of 80.
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height * 3 / 4));
        for (int i = 0; i < LENGTH; i++) {
            char c = CHARS.charAt(RANDOM.nextInt(CHARS.length()));
            code.append(c);
            g.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), RANDOM.nextInt(120)));
            // Each character gets an equal column. For width 120, x is i*30 + 7, giving 7, 37, 67
            // and 97. The baseline sits at 3/4 of the height plus a jitter of 0 to height/8, and
            // the +1 makes height/8 itself reachable.
            g.drawString(String.valueOf(c), i * width / LENGTH + width / 16, height * 3 / 4 + RANDOM.nextInt(height / 8 + 1));
        }
        // This releases the graphics context before encoding; the image stays usable.
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            log.error("生成图形验证码失败", e);
            // An encoding failure is reported with the same parameter error as a bad size.
            throw new UserCenterRuntimeException(ErrorEnum.INVALID_PARAMETER);
        }
        // A random suffix gives each captcha its own key, so concurrent requests do not overwrite
        // each other's codes.
        String key = "uc_vercode_" + UUIDUtils.getUUID();
        redisUtil.set(key, code.toString(), 5L, TimeUnit.MINUTES);
        VercodeRespVo data = new VercodeRespVo();
        data.setVercodeKey(key);
        data.setVercodeImg(Base64.getEncoder().encodeToString(out.toByteArray()));
        return BaseResponse.success(data);
    }
}
