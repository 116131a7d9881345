#!/bin/sh
# Stand-in for Update Manager's command line (bin/UpdateManagerCMD.sh of the Update Manager that sum-setup
# installs). "-readScript <file>" names the script the installer wrote (installDir, selectedFixes as
# id_version,..., combooption, action). Installing appends each selected fix to <installDir>/installedFixes.txt.
# Exit code and bin/result.json follow Update Manager's codes: 0 done, 5 script without the needed values,
# 15 image not written, 20 fixes the repository does not have, 45 another combooption.
bin=$(cd "$(dirname "$0")" && pwd)
script=
while [ $# -gt 0 ]; do case "$1" in -readScript) script=$2; shift 2;; *) shift;; esac; done
prop() { sed -n "s/^$1=//p" "$script" | sed 's/\\\(.\)/\1/g' | tail -n 1; }
result() {
	printf '{"exitCode":%s,"detailedMessage":"%s"}\n' "$1" "$2" > "$bin/result.json"
	printf '%s\n' "$2"
	exit "$1"
}
[ -n "$script" ] && [ -f "$script" ] || result 5 "Install script contains missing values: no -readScript file"
installDir=$(prop installDir)
fixes=$(prop selectedFixes | tr ',' ' ')
action=$(prop action)
[ -n "$installDir" ] && [ -n "$fixes" ] && [ -n "$action" ] || result 5 "Install script contains missing values"
[ "$(prop combooption)" = "Fix Management" ] || result 45 "Install fix contains wrong options"
missing=
for fix in $fixes; do
	grep -q "^$fix=" "$bin/fixes.txt" || missing="$missing\\n - $fix"
done
[ -z "$missing" ] || result 20 "The following fixes could not be installed:$missing"
case "$action" in
Install*) ;;
*) result 15 "Failed to create image: this Update Manager installs fixes only" ;;
esac
for fix in $fixes; do
	echo "$fix" >> "$installDir/installedFixes.txt"
	echo "Installed $(sed -n "s/^$fix=//p" "$bin/fixes.txt") ($fix)"
done
result 0 "Success installation"
