#!/usr/bin/env bash
# Installs and starts MariaDB, which stands in for the MySQL server, and creates the database and
# user that src/main/resources/application.yml names.
set -eu
if [ ! -x /etc/init.d/mariadb ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
service mariadb start
mariadb -u root <<'SQL'
CREATE DATABASE IF NOT EXISTS farm;
CREATE USER IF NOT EXISTS 'farm'@'localhost' IDENTIFIED BY 'farm';
GRANT ALL ON farm.* TO 'farm'@'localhost';
SQL
