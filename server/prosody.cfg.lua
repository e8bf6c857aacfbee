-- Prosody configuration for trying and testing Quabedor on this machine.
-- start-prosody.sh copies it into a data folder and fills in the paths.
admins = { }
modules_enabled = {
	"roster"; "saslauth"; "disco"; "vcard_legacy"; "offline"; "ping"; "posix";
}
modules_disabled = { "s2s" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
allow_registration = false
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
data_path = "@DATA@"
pidfile = "@DATA@/prosody.pid"
daemonize = true
log = { info = "@DATA@/prosody.log"; error = "@DATA@/prosody.err"; }

VirtualHost "localhost"
	ssl = nil

Component "conference.localhost" "muc"
	restrict_room_creation = false
	-- a new room is open to others at once, before its creator's configuration form arrives
	muc_room_locking = false
