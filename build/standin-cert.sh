#!/bin/bash
# Makes the stand-in backend's test-only TLS certificate with the JDK's keytool: OUT_DIR/standin.p12
# (its key and self-signed certificate, which StandinServer serves inside a CONNECT tunnel; found
# through -Dstandin.keyStore, target/standin.p12 by default) and OUT_DIR/standin-trust.p12 (that
# certificate alone, which the JVM running the app trusts through -Djavax.net.ssl.trustStore).
# The certificate names every host that the app's code names, https and plain. Test passwords only.
set -e
out="${1:?usage: standin-cert.sh OUT_DIR}"
pass=standin-test
# The hosts that the code names with https://
https_hosts="account.example ads.example api.example api.server.example api.weibo.com bitpay.com
  coinmarketcap.com collect.example files.example m.btc.com server.example service.example
  tasks.example trade.example traffic.example upload.example www.adprotocol.example"
# The hosts that it names with http:// (and ws:// or a bare name, for the push channel)
plain_hosts="api.site.example api.tasks.example app-server.example app.example cdn.example
  circle.example cpc.example download.example dynamic-host.example emoji.example fina-test.example
  finance.example friends.example im-server.example im.example image-server.example images.example
  img.example invite.example main.example manage.example manage.portal.example media.example
  members.example pp.myapp.com pv.sohu.com relay.example report.example share.example shop.example
  site.example task.example tuhao.example tuhao.redpacket.example update.example
  upload-server.example upload.share.example web.app.example web.cardhelp.example
  www.adhost.example www.adlink.example www.push-host.example www.redpacket.example
  www.share.example www.shop.example www.update-host.example"
san="ip:127.0.0.1,dns:localhost"
for h in $https_hosts $plain_hosts; do
    san="$san,dns:$h"
done
mkdir -p "$out"
rm -f "$out/standin.p12" "$out/standin-trust.p12" "$out/standin.crt"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=standin" \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$out/standin.p12" -storepass "$pass" -keypass "$pass" \
    2>/dev/null
keytool -exportcert -alias standin -keystore "$out/standin.p12" -storepass "$pass" -rfc \
    -file "$out/standin.crt" 2>/dev/null
keytool -importcert -noprompt -alias standin -file "$out/standin.crt" -storetype PKCS12 \
    -keystore "$out/standin-trust.p12" -storepass "$pass" 2>/dev/null
rm -f "$out/standin.crt"
