#!/bin/sh
# Stand-in for the Update Manager bootstrapper (sum-setup of the bootstrapper zip the fix service serves).
# "sum-setup.sh -d <dir>" installs the Update Manager stand-in into <dir>: bin/UpdateManagerCMD.sh,
# bin/config.properties (its version) and bin/fixes.txt (the fixes of the repository, id_version=name).
dir=
while [ $# -gt 0 ]; do case "$1" in -d) dir=$2; shift 2;; *) shift;; esac; done
[ -n "$dir" ] || { echo "usage: sum-setup.sh -d <Update Manager directory>" >&2; exit 1; }
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$dir/bin" && cp "$here/UpdateManagerCMD.sh" "$here/fixes.txt" "$dir/bin/" && chmod 755 "$dir/bin/UpdateManagerCMD.sh" || exit 1
echo "version=11.0.0.0000-0001" > "$dir/bin/config.properties"
echo "Update Manager installed into $dir"
