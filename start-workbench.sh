#!/usr/bin/env bash
# Starts the Eclipse IDE workbench (Debian's Eclipse 4.26 packages) with the syrerix plug-in
# installed. Usage: bash start-workbench.sh [workspace-folder]   (default: ./workspace)
set -euo pipefail
cd "$(dirname "$0")"
root=$(pwd)
workspace=$(realpath -m "${1:-workspace}")
eclipse=$root/target/eclipse
mkdir -p "$workspace" "$eclipse/bundles" "$eclipse/configuration"

# The plug-in jar: classes (stand-in core included), plugin.xml, META-INF/MANIFEST.MF, icons/.
mvn -q package -DskipTests

# Pure-Java bundles that Debian lacks, from Maven Central.
for a in org.osgi:org.osgi.service.event:1.4.1 org.osgi:org.osgi.service.prefs:1.1.2 \
	org.osgi:org.osgi.util.promise:1.2.0 org.osgi:org.osgi.util.function:1.2.0 \
	org.bouncycastle:bcpg-jdk18on:1.72 org.bouncycastle:bcprov-jdk18on:1.72 \
	org.bouncycastle:bcutil-jdk18on:1.72; do
	IFS=: read -r g n v <<< "$a"
	[ -f "$eclipse/bundles/$n-$v.jar" ] ||
		mvn -q dependency:copy -Dartifact="$a" -DoutputDirectory="$eclipse/bundles"
done

# Debian's SWT says Bundle-Version 3.114.100, but org.eclipse.jface.text needs [3.117.0,4.0.0).
swt=$eclipse/bundles/org.eclipse.swt.jar
if [ ! -f "$swt" ]; then
	cp /usr/share/java/org.eclipse.swt-4.x.jar "$swt"
	tmp=$(mktemp -d)
	(cd "$tmp" && unzip -q "$swt" META-INF/MANIFEST.MF &&
		sed -i 's/^Bundle-Version: .*/Bundle-Version: 3.122.0\r/' META-INF/MANIFEST.MF &&
		zip -q "$swt" META-INF/MANIFEST.MF)
	rm -rf "$tmp"
fi

jars=$(ls /usr/lib/eclipse/plugins/*.jar | grep -v -E '/org\.eclipse\.(osgi|equinox\.launcher|osgi\.services)_')
for j in org.apache.felix.scr-2.1.20 icu4j-60.2 xml-apis-ext-1.4.01 batik-css-1.16 batik-util-1.16 \
	batik-gui-util-1.16 batik-i18n-1.16 commons-jxpath jna jna-platform xz servlet-api-4.0.1 \
	atinject-jsr330-api geronimo-annotation-1.3-spec; do
	jars="$jars /usr/share/java/$j.jar"
done
jars="$jars $(ls "$eclipse"/bundles/*.jar) $root/target/syrerix-1.0.0.jar"

bundles=""
for j in $jars; do
	name=$(unzip -p "$j" META-INF/MANIFEST.MF | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p')
	case "$name" in
	org.eclipse.equinox.common | org.apache.felix.scr | org.eclipse.equinox.event) flag=@2:start ;;
	org.eclipse.core.runtime) flag=@start ;;
	*) flag= ;;
	esac
	bundles="$bundles${bundles:+,}reference:file:$j$flag"
done
cat > "$eclipse/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
osgi.framework=file:$(ls /usr/lib/eclipse/plugins/org.eclipse.osgi_*.jar)
eclipse.ignoreApp=false
osgi.noShutdown=false
INI

run=(java -jar "$(ls /usr/lib/eclipse/plugins/org.eclipse.equinox.launcher_*.jar)"
	-configuration "$eclipse/configuration" -data "$workspace" -consoleLog -nosplash -clean)
if [ -n "${DISPLAY:-}" ]; then
	exec "${run[@]}"
else
	exec xvfb-run -a -s "-screen 0 1280x1024x24" "${run[@]}"
fi
