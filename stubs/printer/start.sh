#!/usr/bin/env bash
# Stand-in printer: Debian's CUPS with cups-pdf, so that File > Print lands as a PDF in the
# printing user's ~/PDF. Needs the packages cups, cups-pdf and cups-bsd (Java prints through lpr).
set -euo pipefail
pgrep -x cupsd > /dev/null || cupsd
for i in $(seq 20); do lpstat -r > /dev/null 2>&1 && break; sleep 0.5; done
lpadmin -p PDF -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd -E
lpadmin -d PDF
