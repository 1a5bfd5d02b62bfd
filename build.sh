#!/bin/bash
# Builds the project's bundles and assembles a runnable Eclipse 4.38 IDE in ./eclipse:
#   mvn fetches the host and the libraries (target/deps), bnd wraps the three non-OSGi jars,
#   javac compiles 001_com, 002_refactoring and stubs/ together, and each bundle is jarred
#   from its folder (META-INF, plugin.xml, resources) plus its packages.
#   With "tests" as argument the test bundle (tests/) is built and a test configuration written.
set -euo pipefail
cd "$(dirname "$0")"
ROOT=$PWD
mvn -B -q package
rm -rf eclipse target/bundles && mkdir -p eclipse/plugins eclipse/configuration target/bundles
(cd build/wrap && for b in *.bnd; do java -jar ../../target/tools/bnd.jar do -o "../../target/${b%.bnd}.jar" "$b"; done)
mf() { unzip -p "$1" META-INF/MANIFEST.MF | tr -d '\r' | awk -v h="$2" 'BEGIN{v=""} $0 ~ "^"h":" {v=substr($0,length(h)+3); f=1; next} f && /^ / {v=v substr($0,2); next} {f=0} END{print v}'; }
for j in target/deps/*.jar target/org.*.jar; do
  bsn=$(mf "$j" Bundle-SymbolicName | cut -d';' -f1 | tr -d ' ')
  [ -n "$bsn" ] || continue          # dom4j and jaxen are embedded in com.prirovio.ui instead
  cp "$j" "eclipse/plugins/${bsn}_$(mf "$j" Bundle-Version | tr -d ' ').jar"
done
# compile everything in one pass against the host
C=target/classes; rm -rf $C && mkdir -p $C
CP=$(ls eclipse/plugins/*.jar target/deps/dom4j-*.jar target/deps/jaxen-*.jar | tr '\n' ':')
SRC="001_com/src/main/java 002_refactoring/src/main/java stubs/com.aptana.stubs/src stubs/at.jta/src stubs/org.eclipse.ui.workbench.compat/src"
javac --release 17 -nowarn -encoding UTF-8 -d $C -cp "$CP" $(find $SRC -name '*.java')
for d in $SRC; do (cd $d && find . -type f ! -name '*.java' -exec cp --parents {} "$ROOT/$C" \;); done
# bundle <folder with META-INF> <jar name> <class folders...>
bundle() {
  local dir=$1 name=$2; shift 2
  local out=target/bundles/$name; rm -rf "$out"; mkdir -p "$out"
  (cd "$dir" && find . -type f ! -path './META-INF/MANIFEST.MF' ! -path './src/*' -exec cp --parents {} "$ROOT/$out" \;)
  for p in "$@"; do mkdir -p "$out/$p" && cp -r "$C/$p/." "$out/$p/"; done
  jar --create --file "eclipse/plugins/$name.jar" --manifest "$dir/META-INF/MANIFEST.MF" -C "$out" .
}
mkdir -p target/lib && cp target/deps/dom4j-*.jar target/lib/dom4j.jar && cp target/deps/jaxen-*.jar target/lib/jaxen.jar
bundle 001_com/com.prirovio.ui com.prirovio.ui_1.0.0 com/prirovio/ui com/prirovio/core com/prirovio/stats org/eclipse/wb
jar --update --file eclipse/plugins/com.prirovio.ui_1.0.0.jar -C target lib
bundle 001_com/com.prirovio.templates.ui com.prirovio.templates.ui_1.0.0.201403170114 com/prirovio/templates
bundle 001_com/com.prirovio.tools.android com.prirovio.tools.android_1.0.0 com/prirovio/tools
bundle 001_com/com.prirovio.starters com.prirovio.starters_1.0.0
bundle 002_refactoring/com.prirovio.refactor.core com.prirovio.refactor.core_1.0.0 com/prirovio/refactor
bundle stubs/com.aptana.stubs com.aptana.stubs_1.0.0 com/aptana
bundle stubs/at.jta at.jta_1.0.0 at/jta
bundle stubs/org.eclipse.ui.workbench.compat org.eclipse.ui.workbench.compat_1.0.0 org/eclipse/ui/internal
# config.ini: every bundle installed; a few started early; the product's own activators start with the IDE
config() {
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
  printf 'osgi.bundles='
  local first=1 j b bsn s
  for j in eclipse/plugins/*.jar; do
    b=$(basename "$j" .jar); bsn=${b%%_*}
    case $bsn in
      org.eclipse.osgi|org.eclipse.equinox.launcher) continue;;
      org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event) s="@2:start";;
      org.eclipse.core.runtime) s="@start";;
      com.prirovio.tools.android) s="@5:start";;
      *) s="";;
    esac
    if unzip -p "$j" META-INF/MANIFEST.MF | grep -q '^Fragment-Host'; then s=""; fi
    [ $first = 1 ] || printf ',\\\n  '
    printf '%s' "reference:file:$(basename "$j")$s"; first=0
  done
  echo
}
config > eclipse/configuration/config.ini
# the example (README): a bundle of its own, only in configuration-example
E=target/example; rm -rf $E && mkdir -p $E
javac --release 17 -nowarn -encoding UTF-8 -d $E -cp "$(ls eclipse/plugins/*.jar | tr '\n' ':')" $(find examples/com.prirovio.examples/src -name '*.java')
cp examples/com.prirovio.examples/plugin.xml $E/
jar --create --file eclipse/plugins/com.prirovio.examples_1.0.0.jar --manifest examples/com.prirovio.examples/META-INF/MANIFEST.MF -C $E .
mkdir -p eclipse/configuration-example && config > eclipse/configuration-example/config.ini
if [ "${1:-}" = tests ]; then
  T=target/tests; rm -rf $T && mkdir -p $T/classes/lib
  cp target/tools/junit.jar target/tools/hamcrest-core.jar $T/classes/lib/
  javac --release 17 -nowarn -encoding UTF-8 -d $T/classes -cp "$(ls eclipse/plugins/*.jar target/lib/*.jar target/tools/junit.jar | tr '\n' ':')" $(find tests/com.prirovio.tests/src -name '*.java')
  cp tests/com.prirovio.tests/plugin.xml $T/classes/
  jar --create --file eclipse/plugins/com.prirovio.tests_1.0.0.jar --manifest tests/com.prirovio.tests/META-INF/MANIFEST.MF -C $T/classes .
  mkdir -p eclipse/configuration-tests && config | grep -v 'com.prirovio.examples' > eclipse/configuration-tests/config.ini
fi
echo "built: $(ls eclipse/plugins | wc -l) bundles in eclipse/plugins"
