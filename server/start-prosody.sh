#!/usr/bin/env bash
# Starts prosody on 127.0.0.1:5222 with server/prosody.cfg.lua and registers the accounts given as
# user:password arguments, e.g.  server/start-prosody.sh alice:secret bob:secret
# Data goes to $PROSODY_DATA (default /tmp/quabedor-prosody), owned by the prosody user.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
data=${PROSODY_DATA:-/tmp/quabedor-prosody}
mkdir -p "$data"
sed "s#@DATA@#$data#g" "$here/prosody.cfg.lua" > "$data/prosody.cfg.lua"
chown -R prosody:prosody "$data" 2>/dev/null || true
cfg="$data/prosody.cfg.lua"
# A prosody that the package started with its own configuration would hold the port.
prosodyctl stop >/dev/null 2>&1 || true
if ! prosodyctl --config "$cfg" status >/dev/null 2>&1; then
	prosodyctl --config "$cfg" start >/dev/null 2>&1 || true
fi
for i in $(seq 1 50); do
	(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break
	sleep 0.2
done
for account in "$@"; do
	prosodyctl --config "$cfg" register "${account%%:*}" localhost "${account#*:}"
done
echo "prosody on 127.0.0.1:5222 ($cfg)"
