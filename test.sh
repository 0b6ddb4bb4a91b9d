#!/usr/bin/env bash
# Builds and runs every test: starts the Cassandra server (cassandra/cassandra.sh), runs the tests
# against it on 127.0.0.1:9042 (config.properties), stops it and returns the tests' result.
set -euo pipefail
cd "$(dirname "$0")"
trap 'cassandra/cassandra.sh stop' EXIT
cassandra/cassandra.sh start
mvn -B test "$@"
