/*
 * Boots Spring, scanning components under every com.tormeria package, not only
 * com.tormeria.server, and registers MyBatis mapper interfaces found in
 * com.tormeria.server.repository.
 */
package com.tormeria.server;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 用户中心服务启动类
 */
@SpringBootApplication(scanBasePackages = "com.tormeria")
@MapperScan("com.tormeria.server.repository")
public class UserCenterApplication {

    public static void main(String[] args) {
        SpringApplication.run(UserCenterApplication.class, args);
    }
}
