#!/bin/sh
# Sample file of the stand-in installer server's catalog (build module AlphaCore).
DIR=$(cd "$(dirname "$0")/.." && pwd)
echo "Alpha sample server, configured by $DIR/config/alpha.properties"
