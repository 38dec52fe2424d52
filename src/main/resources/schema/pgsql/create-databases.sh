#!/usr/bin/env bash
# Creates the installation's PostgreSQL roles and databases on this machine (see
# blackboard/config/db-config.properties) and loads their schema. Existing ones are dropped first.
# Run as root, or as a user who may run commands as the postgres user.
# With BB_ADMIN_PASSWORD set, the administrator's password is set to it (stored as the code checks
# it: the upper-case hex MD5 of its UTF-16LE text); without it the administrator has none.
set -euo pipefail
cd "$(dirname "$0")"
pg() { if [ "$(id -un)" = postgres ]; then psql -q -v ON_ERROR_STOP=1 "$@"; else su postgres -c "psql -q -v ON_ERROR_STOP=1 $(printf '%q ' "$@")"; fi; }
for db in bbadmin bb_bb60 bb_bb60_stats; do pg -c "DROP DATABASE IF EXISTS $db"; done
for role in bbuser bbuser_stats; do
  pg -c "DO \$\$ BEGIN CREATE ROLE $role LOGIN PASSWORD 'bbpass'; EXCEPTION WHEN duplicate_object THEN NULL; END \$\$"
done
pg -c "CREATE DATABASE bbadmin OWNER bbuser" -c "CREATE DATABASE bb_bb60 OWNER bbuser" \
   -c "CREATE DATABASE bb_bb60_stats OWNER bbuser_stats"
export PGPASSWORD=bbpass
psql -q -v ON_ERROR_STOP=1 -h localhost -U bbuser -d bbadmin -f admin.sql
for f in bb_bb60.sql bb_bb60-tables.sql; do
  if [ -f "$f" ]; then psql -q -v ON_ERROR_STOP=1 -h localhost -U bbuser -d bb_bb60 -f "$f"; fi
done
if [ -n "${BB_ADMIN_PASSWORD:-}" ]; then
  hash=$(printf '%s' "$BB_ADMIN_PASSWORD" | iconv -f UTF-8 -t UTF-16LE | md5sum | cut -d' ' -f1 | tr a-f A-F)
  echo "UPDATE users SET passwd = :'hash' WHERE user_id = 'administrator'" |
    psql -q -v ON_ERROR_STOP=1 -v hash="$hash" -h localhost -U bbuser -d bb_bb60
fi
