/*
 * Lists the user-center error codes, each a string code with a Chinese message. Lombok generates
 * the getters and the all-args constructor that each constant calls. Codes are grouped by leading
 * digit: 1 for parameters, 2 for accounts, users and login, 3 for tokens, 4 for patients, 5 for
 * cards and 9 for remote or outside services. Within group 2, 200xx covers accounts, 201xx users
 * and 202xx login and captcha checks. Nothing checks that codes are unique, so a new constant must
 * pick an unused code.
 */
package com.tormeria.common.enums;

import com.tormeria.framework.response.IError;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 用户中心错误码
 */
@Getter
@AllArgsConstructor
public enum ErrorEnum implements IError {
    INVALID_PARAMETER("10001", "参数错误"),
    PARAM_CHECK_FAILD("10002", "参数校验失败"),
    UNSUPPORTED_LANGUAGE_TYPE("10003", "不支持的语言类型"),
    NO_EXISTS_ACCOUNT("20001", "账户不存在"),
    DISABLED_ACCOUNT("20002", "账户已停用"),
    INVALID_ACCOUNTNO("20003", "账号不合法"),
    UNKNOWN_ACCOUNT_TYPE("20004", "未知的账号类型"),
    WRONG_PHONE_NUMBER("20005", "手机号码格式错误"),
    WRONG_EMAIL("20006", "邮箱格式错误"),
    NO_BIND_ACCOUNT("20007", "未绑定账号"),
    ACCOUNT_EXIST("20008", "账号已存在"),
    WRONG_PASSWORD("20009", "账号或密码错误"),
    USER_NOT_EXIT("20101", "用户不存在"),
    CANCELED_USER("20102", "用户已注销"),
    DISABLED_USER("20103", "用户已停用"),
    UNKNOWN_USER_TYPE("20104", "未知的用户类型"),
    LOGIN_WX_ERROR("20201", "第三方授权登录失败"),
    NO_VALID_DEVICE_TYPE_FOUND("20202", "未找到有效的登录设备类型"),
    VERCODE_NEED_PHONENUM("20203", "该手机号需要图形验证码"),
    VERCODE_NEED_IP("20204", "该IP需要图形验证码"),
    VERCODE_ERROR("20205", "图形验证码错误"),
    TOKEN_PARSE_FAIL("30001", "令牌解析失败"),
    TOKEN_SECRYKEY_NOT_EXIST("30002", "令牌密钥不存在"),
    TOKEN_INVALID("30003", "令牌已失效"),
    PATIENT_ALREADY_BIND("40001", "就诊人已绑定"),
    PATIENT_BIND_FULL("40002", "绑定就诊人数量已达上限"),
    PATIENT_NOT_BIND("40003", "未绑定该就诊人"),
    SAVE_PATIENT_EER("40004", "保存就诊人信息失败"),
    BIND_CARD_NOT_EXIST("50001", "绑定的就诊卡不存在"),
    CARD_BIND_FULL("50002", "绑定就诊卡的就诊人已达上限"),
    CARD_BIND_ERROR("50003", "该机构可绑定的就诊卡数量已达上限"),
    CARD_REGISTER_CRED_WRONG("50004", "证件号码有误"),
    FEGIN_ERROR("90001", "远程服务调用失败"),
    OTHER_SERVICE_ERROR_DEFAULT_CODE("90002", "外部服务处理失败");

    private final String errCode;
    private final String msg;
}
