#!/bin/bash
# Stops what start-services.sh started: the stand-ins (stubs/standins.py) and the ejabberd node.
R=${TCHAT_RUN:-/tmp/tchat-services}
[ -f "$R/standins.pid" ] && kill "$(cat "$R/standins.pid")" 2>/dev/null; rm -f "$R/standins.pid"
ejabberdctl -d "$R/conf" --spool "$R/spool" --logs "$R/logs" stop >/dev/null 2>&1 && \
  ejabberdctl -d "$R/conf" --spool "$R/spool" --logs "$R/logs" stopped
