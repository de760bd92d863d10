#!/usr/bin/env bash
# Starts the app's Parse Server (config.json) on 127.0.0.1:1337/parse over the local PostgreSQL 15.
# Run again while the server is up, it leaves it be.
set -e
cd "$(dirname "$0")"
health() { curl -sf http://127.0.0.1:1337/parse/health >/dev/null; }
health && exit 0

[ -x /usr/lib/postgresql/15/bin/postgres ] || { apt-get update -q && apt-get install -y -q postgresql; }
pg_ctlcluster 15 main status >/dev/null || pg_ctlcluster 15 main start
sql() { su postgres -c "psql -tAc \"$1\""; }
[ "$(sql "SELECT 1 FROM pg_roles WHERE rolname='nrbtaxi'")" = 1 ] || sql "CREATE ROLE nrbtaxi LOGIN PASSWORD 'nrbtaxi'"
[ "$(sql "SELECT 1 FROM pg_database WHERE datname='nrbtaxi'")" = 1 ] || sql "CREATE DATABASE nrbtaxi OWNER nrbtaxi"

[ -d node_modules ] || npm ci --no-audit --no-fund
mkdir -p logs
nohup node_modules/.bin/parse-server config.json > logs/server.out 2>&1 &
for i in $(seq 60); do health && exit 0; sleep 1; done
echo "Parse Server did not answer on /parse/health:" >&2
tail -30 logs/server.out >&2
exit 1
