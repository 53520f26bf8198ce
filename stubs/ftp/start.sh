#!/usr/bin/env bash
# Starts the stand-in update server (server.py, Debian's python3-pyftpdlib) on 127.0.0.1:21.
# Start the program with -Djdk.net.hosts.file=stubs/ftp/hosts so that its update hosts reach it.
# Arguments go to server.py (--firmware 10.71 --software 1.0.1.0). Log: /tmp/ftp.log.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
/usr/bin/python3 "$here/server.py" "$@" > /tmp/ftp.log 2>&1 &
for i in $(seq 50); do grep -q SERVING /tmp/ftp.log 2>/dev/null && break; sleep 0.1; done
