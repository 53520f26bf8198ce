#!/usr/bin/env bash
# Starts the stand-in watch: socat makes a pseudo-terminal pair whose one end is linked as
# /dev/ttyUSB0 (the port the program looks for) and the other as /tmp/watch-pty, where
# WatchStandIn answers. Needs Debian's socat and root (for /dev). Extra arguments go to
# WatchStandIn (project number, version string). Its log goes to /tmp/watch.log.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
socat pty,raw,echo=0,link=/dev/ttyUSB0 pty,raw,echo=0,link=/tmp/watch-pty > /tmp/socat.log 2>&1 &
for i in $(seq 50); do [ -e /tmp/watch-pty ] && [ -e /dev/ttyUSB0 ] && break; sleep 0.1; done
java "$here/WatchStandIn.java" /tmp/watch-pty "$here/dives.hex" "$@" > /tmp/watch.log 2>&1 &
for i in $(seq 100); do grep -q LOADED /tmp/watch.log 2>/dev/null && break; sleep 0.1; done
