/*
 * Checks that an ERROR log with an exception reaches both alarm receivers. The test logs an error
 * tagged with a unique marker, then polls the captured console output until each receiver has
 * printed a message with that marker. It then asserts the fields each message carries.
 */
package com.tormeria.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.slf4j.LoggerFactory;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * ERROR 异常日志经 logback-spring.xml 的报警 appender 送到企业微信与飞书 webhook（替身，记录收到的消息）
 */
@ExtendWith(OutputCaptureExtension.class)
class AlarmJobTest extends JobTest {

    @Test
    void errorLogWithExceptionReachesBothWebhooks(CapturedOutput output) throws Exception {
        // The random UUID makes the marker unique, so messages from earlier logs already in the
        // output cannot match.
        String marker = "磁盘已满-" + UUID.randomUUID();
        LoggerFactory.getLogger("alarm-test").error("定时任务失败", new IllegalStateException(marker));
        String wx = received(output, "企业微信报警消息: ", marker);
        String fs = received(output, "飞书报警消息: ", marker);
        // The two receivers get differently shaped bodies, msgtype with text.content on one side
        // and msg_type with content.text on the other, checked here in their printed map form.
        assertTrue(wx.contains("msgtype=text") && wx.contains("text={content=服务名: user-center"), wx);
        assertTrue(fs.contains("msg_type=text") && fs.contains("content={text=服务名: user-center"), fs);
        for (String message : new String[] {wx, fs}) {
            // The logger is named alarm-test, so the AlarmJobTest check needs text from the thrown
            // exception, whose stack frames name this class, to be part of the message.
            assertTrue(message.contains("ACTIVE=default") && message.contains("日志等级: ERROR") && message.contains("AlarmJobTest"), message);
        }
    }

    /** The message that the webhook stand-in logged as received and that carries the marker. */
    private static String received(CapturedOutput output, String receiver, String marker) throws InterruptedException {
        // The message may appear after error() returns, so the output is polled up to 50 times at
        // 100 ms, about five seconds, before the test fails.
        for (int i = 0; i < 50; i++) {
            // The lookahead split cuts the output just before each receiver prefix without
            // dropping the prefix, so every piece starts with at most one receiver's message.
            Optional<String> got = Arrays.stream(output.getOut().split("(?=企业微信报警消息: |飞书报警消息: )"))
                    .filter(m -> m.startsWith(receiver) && m.contains(marker)).findFirst();
            if (got.isPresent()) {
                return got.get();
            }
            Thread.sleep(100);
        }
        throw new AssertionError(receiver + "nothing with " + marker);
    }
}
