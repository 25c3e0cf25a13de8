-- Stand-in for the app's XMPP server (Openfire): prosody on 127.0.0.1:5222 serving the domain v.vidshare.example.
-- Started by stubs/start from the project root; relative paths are from there. Smack 3.2.1 needs no TLS and SASL PLAIN.
run_as_root = true
daemonize = false
data_path = "target/prosody"
pidfile = "prosody.pid"
certificates = "." -- no certificates (no TLS)
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster", "saslauth", "disco", "ping", "legacyauth", "offline" }
modules_disabled = { "s2s", "tls" }
authentication = "internal_plain"
storage = "internal"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
log = { info = "*console" }

VirtualHost "v.vidshare.example"
