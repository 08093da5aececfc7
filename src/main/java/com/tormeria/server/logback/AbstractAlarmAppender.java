/*
 * Turns ERROR-level logback events that carry an exception into a formatted alarm text and hands
 * it to a subclass through monitor. append drops other levels, events without a throwable, and
 * exceptions whose text matches the business-exception or MVC argument-mismatch patterns. It then
 * fills a six-slot template from the logger context's properties, the event and the throwable. Any
 * failure while building the alarm is reported to logback's own status via addError rather than
 * thrown.
 */
package com.tormeria.server.logback;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.LoggerContextVO;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.classic.spi.ThrowableProxy;
import ch.qos.logback.core.AppenderBase;

import com.tormeria.framework.utils.DateTimeUtil;
import com.tormeria.framework.utils.StringUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>描述：ERROR 级别异常日志报警，由子类实现具体的发送方式</p>
 */
public abstract class AbstractAlarmAppender extends AppenderBase<LoggingEvent> {

    private static final  Logger log = LoggerFactory.getLogger(AbstractAlarmAppender.class);

    /**
     * Slots in order are service name, environment, level, time, description and details; the
     * environment slot receives the filtered property map.
     */
    private static final String template_offline = "服务名: %s \n当前环境: %s \n日志等级: %s \n异常时间: %s \n异常描述: %s \n异常详细信息: %s";



    @Override
    protected void append(LoggingEvent eventObject) {
        log.info("报警日志启动...");
        try {
            //1.判断日志等级 、 默认error
            Level level = eventObject.getLevel();
            if (Level.ERROR != level) {
                return;
            }
            LoggerContextVO loggerContextVO = eventObject.getLoggerContextVO();
            IThrowableProxy proxy = eventObject.getThrowableProxy();

            //判断环境变量
            Map<String, String> propertyMap = loggerContextVO.getPropertyMap();
            String active = propertyMap.get("ACTIVE");

            if (null == proxy) {
                //没有异常体
                return;
            }

            // A proxy of another implementation would throw ClassCastException here, which the
            // catch below turns into a status error.
            ThrowableProxy throwableProxy = (ThrowableProxy) proxy;
            Throwable t = throwableProxy.getThrowable();
            // Matching is textual: a message naming BusinessException, or any toString containing
            // "Exceptions", suppresses the alarm, and the stack trace is only logged at info.
            if ((t.getMessage() != null && t.getMessage().contains("com.tormeria.server.exception.BusinessException")) || t.toString().contains("Exceptions")) {
                log.info("自定义异常信息：{}", Arrays.toString(t.getStackTrace()));
                //自定义异常，不发送报警
                return;
            }
            //过滤掉mvc请求参数异常
            if((t.getMessage() != null && t.getMessage().contains("org.springframework.web.method.annotation.MethodArgumentTypeMismatchException")) || t.toString().contains("MethodArgumentTypeMismatchException")){
                log.info("mvc异常信息：{}", Arrays.toString(t.getStackTrace()));
                //mvc参数异常，不发送报警
                return;
            }
            //传参
            String name = propertyMap.get("springAppName");
            log.info("propertyMap过滤前={}",propertyMap);
            // FILE_PATTERN is dropped before the map is printed in the alarm. Collectors.toMap
            // throws on a null value, which would also end in the catch.
            Map<String, String> filterMap = propertyMap.entrySet().stream().filter(map -> !"FILE_PATTERN".equalsIgnoreCase(map.getKey()))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            log.info("propertyMap过滤后={}",filterMap);
            // If springAppName is blank, the logger context name is used. A 2500-character stack
            // trace string is cut to its first 1888 characters and a 1200-character throwable text
            // to 1000, while shorter ones pass whole.
            String messageText = String.format(template_offline, StringUtil.isBlank(name) ? loggerContextVO.getName() : name,filterMap,
                    eventObject.getLevel(), DateTimeUtil.formatTime(new Date(), "yyyy-MM-dd HH:mm:ss"),
                    t.toString().length()<=1000? t : t.toString().substring(0,1000),
                    Arrays.toString(t.getStackTrace()).length()<=1888? Arrays.toString(t.getStackTrace()) : Arrays.toString(t.getStackTrace()).substring(0,1888));

            log.info("发送消息={}",messageText);
            monitor(messageText);
        }catch (Exception e){
            addError("日志报警异常，异常原因:{}",e);
        }
    }

    /**
     * Cuts source to at most len bytes of the platform default charset, and when the last kept
     * byte is negative it is dropped too; "abcdef" with len 4 gives "abcd". Null, and inputs
     * within len bytes, come back unchanged.
     */
    private static String subStr4Byte(String source,Integer len){
        String strRet = source;
        if (source != null) {
            byte[] bytes = source.getBytes();
            if (bytes.length > len) {
                if (bytes[len - 1] < 0) {
                    strRet = new String(bytes, 0, len - 1);
                } else {
                    strRet = new String(bytes, 0, len);
                }
            }
        }
        return strRet;
    }

    /**
     * Receives the finished alarm text, called at most once per event and only after every filter
     * has passed.
     */
    protected abstract void monitor(String message);
}
