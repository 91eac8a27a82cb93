#!/usr/bin/env bash
# Starts the app on its host here (Robolectric) and prints its screen; the picture goes to target/.
# Usage: ./start.sh [normal|first] [today|history|stats|more]
cd "$(dirname "$0")"
mvn -B -q -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.run="${1:-normal}" -Dstart.tab="${2:-today}"
