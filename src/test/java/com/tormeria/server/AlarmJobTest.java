package com.tormeria.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.slf4j.LoggerFactory;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * ERROR 异常日志经 logback-spring.xml 的报警 appender 送到企业微信 webhook（替身）与飞书
 */
@ExtendWith(OutputCaptureExtension.class)
class AlarmJobTest extends JobTest {

    @Test
    void errorLogWithExceptionRaisesAlarm(CapturedOutput output) throws Exception {
        LoggerFactory.getLogger("alarm-test").error("定时任务失败", new IllegalStateException("磁盘已满"));
        for (int i = 0; i < 50 && !output.getOut().contains("企业微信报警消息"); i++) {
            Thread.sleep(100);
        }
        String wx = output.getOut().substring(output.getOut().indexOf("企业微信报警消息"));
        assertTrue(wx.contains("服务名: user-center") && wx.contains("当前环境: default") && wx.contains("日志等级: ERROR")
                && wx.contains("异常时间: ") && wx.contains("磁盘已满") && wx.contains("AlarmJobTest"), wx);
        assertTrue(output.getOut().contains("发送http消息：") , "FeiShu alarm prints its message");
    }
}
