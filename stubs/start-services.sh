#!/bin/bash
# Starts what stands in for the client's servers: ejabberd (the chat.example XMPP server, config
# stubs/ejabberd.yml) with the accounts the code addresses, then stubs/standins.py (register.php and
# update.php on 127.0.0.1:8080 as HTTP proxy, MSN/Yahoo gateways, SMS relay on 127.0.0.2:5222).
# Run as root. TCHAT_RUN: state dir (default /tmp/tchat-services); TCHAT_LATEST: version update.php
# reports (default 2.0.2 = no update; RUN/latest-version may be edited while running). Stop: stop-services.sh.
set -e
S=$(cd "$(dirname "$0")" && pwd)
R=${TCHAT_RUN:-/tmp/tchat-services}
ctl() { ejabberdctl -d "$R/conf" --spool "$R/spool" --logs "$R/logs" "$@"; }
mkdir -p "$R/conf" "$R/spool" "$R/logs"
cp "$S/ejabberd.yml" /etc/ejabberd/inetrc "$R/conf/"
echo "${TCHAT_LATEST:-2.0.2}" > "$R/latest-version"
chown -R ejabberd:ejabberd "$R/conf" "$R/spool" "$R/logs"
ctl status >/dev/null 2>&1 || ctl start
for i in $(seq 90); do ctl status >/dev/null 2>&1 && break; sleep 1; done
for u in statistic dichvu tudien truyencuoi; do ctl register $u chat.example "$u-pass" >/dev/null 2>&1 || true; done
[ -f "$R/standins.pid" ] && kill "$(cat "$R/standins.pid")" 2>/dev/null && sleep 1
nohup python3 "$S/standins.py" "$R" > "$R/logs/standins.log" 2>&1 &
echo $! > "$R/standins.pid"
echo "ejabberd on 127.0.0.1:5222, stand-ins (HTTP proxy 127.0.0.1:8080, SMS relay 127.0.0.2:5222) running; state in $R"
