#!/bin/sh
# Starts the Melon stand-in server (stubs/melon) and the e4 program assembled by
# `mvn -B clean package` in com.brametix.music/target.
# usage: ./run.sh [music folder]    (other settings: ~/.brametix/brametix.properties or JAVA_OPTS=-Dkey=value)
set -e
[ -z "$1" ] || set -- "$(realpath -m "$1")"   # a relative folder is read from the starting directory
cd "$(dirname "$0")/com.brametix.music/target"
B=
for f in plugins/*.jar; do
  n=${f#plugins/}
  case $n in
    org.eclipse.osgi.jar|org.eclipse.equinox.launcher.jar) continue ;;   # framework + launcher
    org.eclipse.equinox.common.jar|org.apache.felix.scr.jar|org.eclipse.equinox.event.jar|\
    org.apache.aries.spifly.dynamic.bundle.jar) n=$n@2:start ;;
    org.eclipse.core.runtime.jar|slf4j-simple.jar) n=$n@start ;;
  esac
  B=$B${B:+,}reference:file:$n
done
mkdir -p configuration
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\neclipse.product=com.brametix.music.product\n' "$B" > configuration/config.ini
printf 'handlers=java.util.logging.ConsoleHandler\n.level=WARNING\n' > configuration/logging.properties
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
PORT=${MELON_PORT:-8765}
"$JAVA" -cp classes:plugins/gson.jar com.brametix.stubs.melon.MelonStandIn "$PORT" &
STUB=$!
trap 'kill $STUB 2>/dev/null' EXIT INT TERM
# the launcher (not `java -jar org.eclipse.osgi.jar`, which forces osgi.noShutdown=true) exits when the app ends
"$JAVA" -Djava.util.logging.config.file=configuration/logging.properties \
  -Dmelon.host="http://127.0.0.1:$PORT" -Dlyrics.host="http://127.0.0.1:$PORT" ${1:+-Dmusic.folders="$1"} $JAVA_OPTS \
  -Dosgi.framework=file:plugins/org.eclipse.osgi.jar -jar plugins/org.eclipse.equinox.launcher.jar \
  -configuration configuration -data workspace -clean -consoleLog
