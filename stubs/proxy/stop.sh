#!/usr/bin/env bash
# Stops the stand-in proxy and takes the update hosts that start.sh added out of /etc/hosts.
pkill tinyproxy
sed -i '/# stubs\/proxy$/d; /^127.0.0.1 www.vendor.example www.divecompanion.example$/d' /etc/hosts
exit 0
