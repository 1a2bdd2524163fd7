#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when absent, starts it on localhost:3306,
# and creates the databases gaea (the program's) and gaea_test (the tests') with the user gaea.
set -euo pipefail
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
  service mariadb start >/dev/null
fi
mariadb <<'SQL'
create database if not exists gaea;
create database if not exists gaea_test;
create user if not exists 'gaea'@'localhost' identified by 'gaea';
grant all on gaea.* to 'gaea'@'localhost';
grant all on gaea_test.* to 'gaea'@'localhost';
SQL
