#!/usr/bin/env bash
# Starts or stops the single-node Cassandra the tests use: cassandra/cassandra.sh start|stop
# It runs as its own JVM on 127.0.0.1:9042, with its jars, data and log under cassandra/target/.
set -euo pipefail
cd "$(dirname "$0")"
dir=$(pwd)
run="$dir/target/run"
pidfile="$run/cassandra.pid"

case "${1:-}" in
start)
    if (exec 3<>/dev/tcp/127.0.0.1/9042) 2>/dev/null; then
        echo "port 9042 is already open: not starting another cassandra" >&2
        exit 1
    fi
    if [ ! -d target/lib ]; then
        mvn -q -B dependency:copy-dependencies -DoutputDirectory=target/lib
    fi
    mkdir -p "$run"
    java -Xms1g -Xmx1g \
        --add-opens java.base/jdk.internal.ref=ALL-UNNAMED \
        --add-opens java.base/sun.nio.ch=ALL-UNNAMED \
        --add-opens java.base/java.io=ALL-UNNAMED \
        -Dcassandra-foreground=yes \
        -Dcassandra.config="file://$dir/cassandra.yaml" \
        -Dcassandra.storagedir="$run" \
        -Dlogback.configurationFile="$dir/logback.xml" \
        -cp "$dir/target/lib/*" org.apache.cassandra.service.CassandraDaemon \
        > "$run/cassandra.log" 2>&1 &
    echo $! > "$pidfile"
    for _ in $(seq 1 120); do
        if (exec 3<>/dev/tcp/127.0.0.1/9042) 2>/dev/null; then
            echo "cassandra is up on 127.0.0.1:9042 (pid $(cat "$pidfile"))"
            exit 0
        fi
        if ! kill -0 "$(cat "$pidfile")" 2>/dev/null; then
            tail -50 "$run/cassandra.log"
            echo "cassandra exited before it opened port 9042" >&2
            exit 1
        fi
        sleep 1
    done
    tail -50 "$run/cassandra.log"
    echo "cassandra did not open port 9042 in time" >&2
    exit 1
    ;;
stop)
    if [ -f "$pidfile" ]; then
        pid=$(cat "$pidfile")
        kill "$pid" 2>/dev/null || true
        for _ in $(seq 1 30); do
            kill -0 "$pid" 2>/dev/null || break
            sleep 1
        done
        rm -f "$pidfile"
    fi
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
