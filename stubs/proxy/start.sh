#!/usr/bin/env bash
# Starts the stand-in proxy (Debian's tinyproxy, user "diver", password "reef") on 127.0.0.1:8888.
# tinyproxy resolves names with the system's resolver, so the update hosts of stubs/ftp/hosts are
# added to /etc/hosts (as root) until stop.sh. Start the program through it with
# -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8888. Log: /tmp/tinyproxy.log.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
grep -q "stubs/proxy" /etc/hosts || sed 's/ localhost//; s/$/ # stubs\/proxy/' "$here/../ftp/hosts" >> /etc/hosts
: > /tmp/tinyproxy.log
chmod 666 /tmp/tinyproxy.log
tinyproxy -c "$here/tinyproxy.conf"
for i in $(seq 50); do (echo > /dev/tcp/127.0.0.1/8888) 2>/dev/null && break; sleep 0.1; done
