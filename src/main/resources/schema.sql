-- 用户中心表结构（MariaDB）。列为实体属性的下划线形式，枚举字段存序号，状态/类型字段存枚举的值。

CREATE TABLE IF NOT EXISTS uc_account (
    id INT NOT NULL AUTO_INCREMENT,
    account_id VARCHAR(64) NOT NULL,
    user_id VARCHAR(64),
    user_type SMALLINT,
    app_code VARCHAR(64),
    account_type SMALLINT,
    account_no VARCHAR(128),
    login_name VARCHAR(128),
    email VARCHAR(128),
    related_mobile_number VARCHAR(32),
    password VARCHAR(255),
    status SMALLINT,
    is_active SMALLINT,
    language VARCHAR(16),
    PRIMARY KEY (id),
    UNIQUE KEY uk_account_id (account_id),
    KEY idx_user_id (user_id),
    KEY idx_account_no (account_no, app_code),
    KEY idx_related_mobile (related_mobile_number),
    KEY idx_email (email),
    KEY idx_login_name (login_name)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uc_account_operate (
    id INT NOT NULL AUTO_INCREMENT,
    channel_code VARCHAR(64),
    operation SMALLINT,
    remark VARCHAR(255),
    account_id VARCHAR(64),
    request_json TEXT,
    PRIMARY KEY (id),
    KEY idx_account_id (account_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uc_patient_user (
    id INT NOT NULL AUTO_INCREMENT,
    user_id VARCHAR(64) NOT NULL,
    user_status SMALLINT,
    name VARCHAR(64),
    nickname VARCHAR(64),
    nation VARCHAR(32),
    gender SMALLINT,
    dob DATETIME,
    cred_type VARCHAR(16),
    cred_no VARCHAR(64),
    email VARCHAR(128),
    head_portrait VARCHAR(512),
    personalized_signature VARCHAR(255),
    contact_mobile VARCHAR(32),
    register_mobile VARCHAR(32),
    realname_id VARCHAR(64),
    realname_status SMALLINT,
    PRIMARY KEY (id),
    KEY idx_user_id (user_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uc_doctor_user (
    id INT NOT NULL AUTO_INCREMENT,
    user_id VARCHAR(64) NOT NULL,
    user_status SMALLINT,
    doctor_id VARCHAR(64),
    name VARCHAR(64),
    nickname VARCHAR(64),
    nation VARCHAR(32),
    gender SMALLINT,
    dob DATETIME,
    cred_type VARCHAR(16),
    cred_no VARCHAR(64),
    email VARCHAR(128),
    head_portrait VARCHAR(512),
    personalized_signature VARCHAR(255),
    contact_mobile VARCHAR(32),
    register_mobile VARCHAR(32),
    realname_id VARCHAR(64),
    realname_status SMALLINT,
    PRIMARY KEY (id),
    KEY idx_user_id (user_id),
    KEY idx_doctor_id (doctor_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uc_manager_user (
    id INT NOT NULL AUTO_INCREMENT,
    user_id VARCHAR(64) NOT NULL,
    user_status SMALLINT,
    base_id VARCHAR(64),
    name VARCHAR(64),
    nation VARCHAR(32),
    gender SMALLINT,
    dob DATETIME,
    cred_type VARCHAR(16),
    cred_no VARCHAR(64),
    email VARCHAR(128),
    head_portrait VARCHAR(512),
    contact_mobile VARCHAR(32),
    register_mobile VARCHAR(32),
    realname_id VARCHAR(64),
    realname_status SMALLINT,
    PRIMARY KEY (id),
    KEY idx_user_id (user_id),
    KEY idx_base_id (base_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uc_organ_user (
    id INT NOT NULL AUTO_INCREMENT,
    user_id VARCHAR(64) NOT NULL,
    user_status SMALLINT,
    organ_id VARCHAR(64),
    organ_name VARCHAR(128),
    organ_icon VARCHAR(512),
    brief_introduction VARCHAR(1024),
    contact_mobile VARCHAR(32),
    PRIMARY KEY (id),
    KEY idx_user_id (user_id),
    KEY idx_organ_id (organ_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uc_community_user (
    id INT NOT NULL AUTO_INCREMENT,
    user_id VARCHAR(64) NOT NULL,
    user_status SMALLINT,
    name VARCHAR(64),
    card_no VARCHAR(64),
    register_mobile VARCHAR(32),
    PRIMARY KEY (id),
    KEY idx_user_id (user_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uc_patient_info (
    id INT NOT NULL AUTO_INCREMENT,
    user_id VARCHAR(64),
    patient_id VARCHAR(64),
    user_relation SMALLINT,
    patient_info_status SMALLINT,
    create_time DATETIME,
    update_time DATETIME,
    PRIMARY KEY (id),
    KEY idx_user_id (user_id, patient_info_status),
    KEY idx_patient_id (patient_id, patient_info_status)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uc_patient_operate (
    id INT NOT NULL AUTO_INCREMENT,
    account_id VARCHAR(64),
    user_id VARCHAR(64),
    patient_id VARCHAR(64),
    patient_info_id INT,
    patient_info_status SMALLINT,
    operator SMALLINT,
    PRIMARY KEY (id),
    KEY idx_user_id (user_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uc_user_card_bind (
    id INT NOT NULL AUTO_INCREMENT,
    user_id VARCHAR(64),
    card_id VARCHAR(64),
    card_no VARCHAR(64),
    card_type_code VARCHAR(32),
    card_type_name VARCHAR(64),
    organ_code VARCHAR(64),
    organ_name VARCHAR(128),
    patient_id VARCHAR(64),
    patient_name VARCHAR(64),
    bind_status SMALLINT,
    sign_type SMALLINT,
    relation SMALLINT,
    bind_time DATETIME,
    unbind_time DATETIME,
    unbind_reason VARCHAR(255),
    card_release_time DATETIME,
    slot_release_time DATETIME,
    face_recognition INT,
    relation_img VARCHAR(512),
    guardian_name VARCHAR(64),
    guardian_tel VARCHAR(32),
    guardian_cred_no VARCHAR(64),
    PRIMARY KEY (id),
    KEY idx_user_id (user_id, bind_status),
    KEY idx_card_id (card_id),
    KEY idx_card_no (card_no),
    KEY idx_patient_id (patient_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uc_card_bind_log (
    id INT NOT NULL AUTO_INCREMENT,
    account_id VARCHAR(64),
    card_id VARCHAR(64),
    status SMALLINT,
    bind_id INT,
    operate_user SMALLINT,
    PRIMARY KEY (id),
    KEY idx_card_id (card_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uc_login_record (
    id INT NOT NULL AUTO_INCREMENT,
    account_id VARCHAR(64),
    login_ip VARCHAR(64),
    device_number VARCHAR(128),
    device_type VARCHAR(32),
    login_bussiness_code VARCHAR(64),
    PRIMARY KEY (id),
    KEY idx_account_id (account_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uc_wx_auth (
    id INT NOT NULL AUTO_INCREMENT,
    account_id VARCHAR(64),
    app_code VARCHAR(64),
    user_id VARCHAR(64),
    user_type SMALLINT,
    subordinate_type SMALLINT,
    wx_openid VARCHAR(128),
    status SMALLINT,
    nickname VARCHAR(64),
    head_portrait VARCHAR(512),
    PRIMARY KEY (id),
    KEY idx_user_id (user_id, user_type),
    KEY idx_wx_openid (wx_openid)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uc_alipay_auth (
    id INT NOT NULL AUTO_INCREMENT,
    account_id VARCHAR(64),
    app_code VARCHAR(64),
    user_id VARCHAR(64),
    user_type INT,
    alipay_user_id VARCHAR(128),
    nickname VARCHAR(64),
    head_portrait VARCHAR(512),
    status INT,
    subordinate_type INT,
    PRIMARY KEY (id),
    KEY idx_user_id (user_id, user_type),
    KEY idx_alipay_user_id (alipay_user_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uc_app_token_key (
    id INT NOT NULL AUTO_INCREMENT,
    app_code VARCHAR(64) NOT NULL,
    `key` VARCHAR(512) NOT NULL,
    PRIMARY KEY (id),
    UNIQUE KEY uk_app_code (app_code)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uc_wx_applet_config (
    id INT NOT NULL AUTO_INCREMENT,
    app_id_type VARCHAR(64) NOT NULL,
    applet_id VARCHAR(64),
    applet_secret VARCHAR(128),
    PRIMARY KEY (id),
    UNIQUE KEY uk_app_id_type (app_id_type)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS uc_alipay_config (
    id INT NOT NULL AUTO_INCREMENT,
    app_code VARCHAR(64) NOT NULL,
    app_id VARCHAR(64),
    gateway_url VARCHAR(255),
    private_key TEXT,
    alipay_public_key TEXT,
    secret VARCHAR(128),
    PRIMARY KEY (id),
    UNIQUE KEY uk_app_code (app_code)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS no_limit_to_bind_card (
    id INT NOT NULL AUTO_INCREMENT,
    phone VARCHAR(32) NOT NULL,
    PRIMARY KEY (id),
    UNIQUE KEY uk_phone (phone)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;
