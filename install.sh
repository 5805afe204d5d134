#!/bin/sh
# Installs what the build needs from Debian: aapt (links the resources and writes R),
# the framework resources it links against, and unzip (unpacks the AARs).
set -e
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null \
        || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res unzip
fi
