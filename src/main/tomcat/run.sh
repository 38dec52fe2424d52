#!/usr/bin/env bash
# Runs the web application in Tomcat 7, the Servlet 3.0 container the code is written for.
# Unpacks Tomcat (from the local Maven repository, fetched from Maven Central if missing) into
# target/tomcat; puts the platform's classes and runtime libraries on Tomcat's common class loader,
# since the contexts share the service manager; deploys the contexts of src/main/webapp (/,
# /webapps/login, /webapps/portal, /webapps/blackboard) with crossContext; starts Tomcat in the
# foreground with bbservices_config pointing at the installation. Build first
# (mvn -B package -DskipTests). PLATFORM_CLASSPATH, if set, replaces the classpath Maven computes.
# Usage: run.sh [http port, default 8080]
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/../../.." && pwd)
PORT=${1:-8080}
V=7.0.109
TGZ=$HOME/.m2/repository/org/apache/tomcat/tomcat/$V/tomcat-$V.tar.gz
[ -f "$TGZ" ] || mvn -q dependency:get -Dartifact=org.apache.tomcat:tomcat:$V:tar.gz
T=$ROOT/target/tomcat
rm -rf "$T"; mkdir -p "$T"; tar xzf "$TGZ" -C "$T" --strip-components=1
rm -rf "$T"/webapps/*
CP=${PLATFORM_CLASSPATH:-}
if [ -z "$CP" ]; then
  (cd "$ROOT" && mvn -q dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/runtime-classpath.txt)
  CP=$ROOT/target/classes:$(cat "$ROOT/target/runtime-classpath.txt")
fi
# Tomcat brings its own servlet, JSP and container classes: those of the build are left out.
CP=$(echo "$CP" | tr ':' '\n' | grep -v -e 'servlet-api' -e 'jsp-api' -e '/org/apache/tomcat/' | paste -sd,)
sed -i "s#^common.loader=.*#common.loader=\${catalina.home}/lib,\${catalina.home}/lib/*.jar,$CP#" "$T/conf/catalina.properties"
sed -i "s/port=\"8080\"/port=\"$PORT\"/; s/port=\"8005\"/port=\"-1\"/; s#<Connector port=\"8009\"[^>]*/>##" "$T/conf/server.xml"
mkdir -p "$T/conf/Catalina/localhost"
# The login context serves the custom login pages where CustomLoginPageManagerImpl copies them
# (<installation>/webapps/login/custom).
mkdir -p "$ROOT/blackboard/webapps/login/custom"
for ctx in ROOT login portal blackboard; do
  name=$([ $ctx = ROOT ] && echo ROOT || echo "webapps#$ctx")
  aliases=$([ $ctx = login ] && echo " aliases=\"/custom=$ROOT/blackboard/webapps/login/custom\"" || true)
  echo "<Context docBase=\"$ROOT/src/main/webapp/$ctx\" crossContext=\"true\"$aliases/>" > "$T/conf/Catalina/localhost/$name.xml"
done
# The web application's services are the installation's, with the web server's access manager
# in place of the command-line tools' one, the service manager's start logged to the console, and
# the web server's port, which the full URLs of redirects carry.
WEBSVC=$ROOT/blackboard/config/service-config-web.properties
sed -e 's/=blackboard.platform.security.impl.CommandLineAccessManagerImpl$/=blackboard.platform.security.impl.AccessManagerServiceImpl/' \
    -e 's/^blackboard.service.general.verboseLogging=false$/blackboard.service.general.verboseLogging=true/' \
  "$ROOT/blackboard/config/service-config.properties" > "$WEBSVC"
echo "bbconfig.webserver.portnumber=$PORT" >> "$WEBSVC"
export CATALINA_OPTS="-Dbbservices_config=$WEBSVC ${CATALINA_OPTS:-}"
exec "$T/bin/catalina.sh" run
