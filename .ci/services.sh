#!/usr/bin/env bash
# Installs MariaDB and Redis from Debian's packages when missing, starts them, and creates the database and its user.
set -euo pipefail
if ! command -v mariadbd >/dev/null || ! command -v redis-server >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server redis-server >/dev/null
fi
if ! redis-cli ping >/dev/null 2>&1; then
    redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --save "" --dir /tmp
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mysqld_safe --user=mysql >/dev/null 2>&1 &)
    for _ in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS usercenter DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'usercenter'@'localhost' IDENTIFIED BY 'usercenter';
CREATE USER IF NOT EXISTS 'usercenter'@'127.0.0.1' IDENTIFIED BY 'usercenter';
GRANT ALL PRIVILEGES ON usercenter.* TO 'usercenter'@'localhost';
GRANT ALL PRIVILEGES ON usercenter.* TO 'usercenter'@'127.0.0.1';
SQL
redis-cli ping >/dev/null && mariadb-admin ping >/dev/null && echo "services: MariaDB and Redis up"
