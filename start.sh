#!/usr/bin/env bash
# Starts the program: builds it, starts the server stand-in on this machine, then the IDE stand-in
# with the plug-in on a project folder (without one, the project opened last; the first time,
# ~/IdeProjects/untitled). Runs on a desktop or under Xvfb.
# usage: ./start.sh [--product "IntelliJ IDEA"|PyCharm|Rider|WebStorm] [--config DIR] [PROJECT_FOLDER]
# The IDE's SDK table holds the running JDK under the plug-in's sdk.name; IDE_SDKS="" starts with none.
set -euo pipefail
cd "$(dirname "$0")"
product="IntelliJ IDEA"
config="$HOME/.homework-ide"
folder=()
while [ $# -gt 0 ]; do
    case "$1" in
        --product) product="$2"; shift 2 ;;
        --config) config="$2"; shift 2 ;;
        *) folder=("$1"); shift ;;
    esac
done
mvn -B -q -DskipTests package
java -cp "stubs/server/target/classes:plugin/target/lib/*" com.homework.server.StubServer --port 8765 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
jdk=$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.home = //p')
java -Dide.sdks="${IDE_SDKS-homework-jdk=$jdk}" -cp "plugin/target/classes:plugin/target/lib/*" com.intellij.idea.Main \
    --product "$product" --config "$config" "${folder[@]}"
