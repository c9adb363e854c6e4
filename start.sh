#!/usr/bin/env bash
# Starts Eclipse with the plug-in: builds the product if it is missing, starts the stand-in portal
# on localhost over its items (or the folder given), then the workbench with a workspace under
# target/, pointed at that portal and at the SDK stand-in. The portal stops when Eclipse exits.
#   ./start.sh [items folder]      (PORTAL_PORT sets the portal's port, 18556 by default)
set -euo pipefail
cd "$(dirname "$0")"
items=$(realpath "${1:-stubs/portal-server/items}")
port=${PORTAL_PORT:-18556}
arch=$(uname -m); [ "$arch" = aarch64 ] || arch=x86_64
product=product/target/products/com.esri.arcgis.android.samples.ide/linux/gtk/$arch
[ -d "$product" ] || mvn -B -q verify -DskipTests

java stubs/portal-server/src/main/java/stubs/portal/PortalServer.java "$items" "$port" &
portal=$!
trap 'kill $portal' EXIT

# the SDK location, as the Android tools' plug-in keeps it
mkdir -p target
echo "com.android.ide.eclipse.adt/com.android.ide.eclipse.adt.sdk=$PWD/stubs/android-sdk" > target/sdk.ini
java -Dcom.esri.arcgis.android.samples.portalUrl=http://localhost:$port \
	-jar "$product"/plugins/org.eclipse.equinox.launcher_*.jar \
	-data target/workspace -consoleLog -pluginCustomization "$PWD/target/sdk.ini"
