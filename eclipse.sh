#!/usr/bin/env bash
# Builds the plug-in and assembles a real Eclipse IDE workbench around it from the Eclipse platform's
# bundles (Maven Central), then:
#   ./eclipse.sh start   starts the stub Veldedex server and the workbench, on a fresh workspace
#   ./eclipse.sh test    runs the tests inside the workbench (test fragment), against the stub server
# It needs Java 21+ (the Temurin JDK under /usr/lib/jvm) and a display (Xvfb is used when DISPLAY is unset).
set -euo pipefail
cd "$(dirname "$0")"
mode=${1:-start}
export JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-*-jdk* | sort -V | tail -1)
port=${VELDEDEX_STUB_PORT:-8787}
R=$PWD/target/eclipse

if [ -z "${DISPLAY:-}" ]; then
  exec xvfb-run -a -s "-screen 0 1600x1000x24" "$0" "$@"
fi

mvn -q -B package
rm -rf "$R" target/batik && mkdir -p "$R/plugins" "$R/configuration/.settings" target/batik

# Batik has no OSGi manifest on Maven Central, but org.eclipse.e4.ui.css.core requires the bundle
# org.apache.batik.css and the package org.w3c.css.sac 1.3.0: wrap the jars it needs into that bundle.
for jar in target/host/batik-*.jar target/host/xmlgraphics-commons-*.jar target/host/xml-apis-ext-*.jar; do
  unzip -qo "$jar" -d target/batik
done
rm -rf target/batik/META-INF/MANIFEST.MF
{ printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.batik.css\nBundle-Version: 1.19.0\nExport-Package: org.w3c.css.sac;version="1.3.0",\n org.w3c.css.sac.helpers;version="1.3.0"'
  (cd target/batik && find org -name '*.class' -printf '%h\n' | sort -u | tr / . | grep -v '^org.w3c.css.sac' | awk '{printf ",\n %s", $0}')
  printf '\n'; } > target/batik.mf
"$JAVA_HOME/bin/jar" cfm "$R/plugins/org.apache.batik.css-1.19.0.jar" target/batik.mf -C target/batik .

# only the jars that are OSGi bundles, then the plug-in (and in test mode its test fragment)
for jar in target/host/*.jar; do
  if unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null | grep "^Bundle-SymbolicName" > /dev/null; then cp "$jar" "$R/plugins/"; fi
done
cp target/com.veldedex-1.0.0.jar "$R/plugins/"
[ "$mode" = test ] && cp target/com.veldedex-1.0.0-tests.jar "$R/plugins/"

bundles=""
for jar in "$R"/plugins/*.jar; do
  case $(basename "$jar") in
    org.eclipse.osgi-*) continue ;;
    org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*|org.apache.aries.spifly.*) start=@2:start ;;
    org.eclipse.core.runtime-*) start=@start ;;
    *) start="" ;;
  esac
  bundles="$bundles${bundles:+,}reference:file:$jar$start"
done
cat > "$R/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.ignoreApp=false
eclipse.pluginCustomization=$R/configuration/plugin_customization.ini
INI
# the Workshops and Battles tabs open the workbench's browser: the internal one, as these machines have no external one
echo "org.eclipse.ui.browser/browser-choice=0" > "$R/configuration/plugin_customization.ini"

# the stub Veldedex server; its API key goes into the Veldedex preferences, as a user pastes it
key_file=target/veldedex-api-key.txt
rm -f "$key_file"
"$JAVA_HOME/bin/java" -cp "$(cat target/stub.classpath)" stubs/VeldedexStubServer.java "$port" "$key_file" > target/stub.log 2>&1 &
stub=$!
trap 'kill $stub 2>/dev/null || true' EXIT
for _ in $(seq 100); do [ -s "$key_file" ] && break; sleep 0.2; done
printf 'API_KEY=%s\n' "$(cat "$key_file")" > "$R/configuration/.settings/com.veldedex.com.preferences.page.prefs"

workspace=$(mktemp -d)
limit=""
[ "$mode" = test ] && limit="timeout 900"   # a dialog that a test leaves open would wait forever
$limit "$JAVA_HOME/bin/java" -jar "$R"/plugins/org.eclipse.osgi-*.jar \
  -configuration "file:$R/configuration/" -data "$workspace" -clean -consoleLog -nosplash
