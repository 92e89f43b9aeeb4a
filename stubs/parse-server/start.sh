#!/usr/bin/env bash
# A local Parse Server on PostgreSQL for running and testing the app on this machine.
# Starts (if not already running) a throw-away PostgreSQL 15 cluster on 127.0.0.1:$PGPORT with database "rentaria",
# then index.js (Parse Server at http://127.0.0.1:$PARSE_PORT/parse) in the background, and returns once
# /parse/health answers. Safe to run again: what already runs is left alone. Works from any directory.
# Environment: PGPORT (5433), PGDATA_DIR (/tmp/rentaria-pg), PARSE_PORT (1337), PARSE_LOG (/tmp/rentaria-parse.log),
# plus the PARSE_* settings read by index.js.
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PG_BIN=/usr/lib/postgresql/15/bin
export PGPORT="${PGPORT:-5433}"
export PARSE_PORT="${PARSE_PORT:-1337}"
PGDATA_DIR="${PGDATA_DIR:-/tmp/rentaria-pg}"
PG_LOG="${PGDATA_DIR}.log"
PARSE_LOG="${PARSE_LOG:-/tmp/rentaria-parse.log}"
HEALTH_URL="http://127.0.0.1:${PARSE_PORT}/parse/health"
TIMEOUT=60

# initdb/pg_ctl refuse to run as root: run them as the postgres user then.
as_pg() {
  if [ "$(id -u)" = 0 ]; then
    (cd /tmp && runuser -u postgres -- "$@")
  else
    "$@"
  fi
}

# --- (a) PostgreSQL ---
if ! "$PG_BIN/pg_isready" -q -h 127.0.0.1 -p "$PGPORT"; then
  if [ ! -s "$PGDATA_DIR/PG_VERSION" ]; then
    echo "Creating PostgreSQL cluster in $PGDATA_DIR"
    if [ "$(id -u)" = 0 ]; then
      mkdir -p "$PGDATA_DIR" && chown postgres: "$PGDATA_DIR" && chmod 700 "$PGDATA_DIR"
    fi
    as_pg "$PG_BIN/initdb" -D "$PGDATA_DIR" -U postgres -A trust -E UTF8 --locale=C --no-sync >/dev/null
  fi
  echo "Starting PostgreSQL on 127.0.0.1:$PGPORT (log $PG_LOG)"
  if [ "$(id -u)" = 0 ]; then touch "$PG_LOG" && chown postgres: "$PG_LOG"; fi
  as_pg "$PG_BIN/pg_ctl" -D "$PGDATA_DIR" -l "$PG_LOG" -w -t "$TIMEOUT" start \
    -o "-c listen_addresses=127.0.0.1 -p $PGPORT -c unix_socket_directories=$PGDATA_DIR -c fsync=off" >/dev/null \
    || { echo "PostgreSQL did not start:" >&2; tail -n 20 "$PG_LOG" >&2; exit 1; }
fi
if [ "$("$PG_BIN/psql" -h 127.0.0.1 -p "$PGPORT" -U postgres -d postgres -tAc \
      "SELECT 1 FROM pg_database WHERE datname = 'rentaria'")" != 1 ]; then
  echo "Creating database rentaria"
  "$PG_BIN/createdb" -h 127.0.0.1 -p "$PGPORT" -U postgres rentaria
fi

# --- (b) Parse Server ---
if curl -fsS -o /dev/null "$HEALTH_URL" 2>/dev/null; then
  echo "Parse Server already answers at $HEALTH_URL"
  exit 0
fi
if [ ! -d "$HERE/node_modules" ]; then
  echo "Installing npm packages (npm ci)"
  (cd "$HERE" && npm ci --no-audit --no-fund >/dev/null)
fi
echo "Starting Parse Server (log $PARSE_LOG)"
cd "$HERE"
setsid nohup node "$HERE/index.js" >>"$PARSE_LOG" 2>&1 </dev/null &
PARSE_PID=$!
echo "$PARSE_PID" >/tmp/rentaria-parse.pid

# --- (c) wait for /parse/health ---
for _ in $(seq 1 $((TIMEOUT * 4))); do
  if curl -fsS -o /dev/null "$HEALTH_URL" 2>/dev/null; then
    echo "Parse Server answers at $HEALTH_URL (pid $PARSE_PID)"
    exit 0
  fi
  if ! kill -0 "$PARSE_PID" 2>/dev/null; then
    break
  fi
  sleep 0.25
done
echo "Parse Server did not answer at $HEALTH_URL; last lines of $PARSE_LOG:" >&2
tail -n 30 "$PARSE_LOG" >&2
exit 1
