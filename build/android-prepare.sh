#!/usr/bin/env bash
# The Android build steps that Gradle would do, for the Maven build. maven-antrun-plugin runs it at
# generate-sources from the project root, after maven-dependency-plugin copied the AARs to target/aars/<scope>/.
#  1. target/stubs-main: a copy of stubs/ without stubs/server (compiled into main; stubs/server is
#     compiled with the tests). A copy because kotlinc skips linked folders: edit stubs/, not the copy.
#  2. Unpack every AAR to target/aar/<name>; its classes.jar and libs/*.jar go into target/classes
#     (test-scoped AARs such as androidx.test:monitor: target/test-classes), META-INF/*.kotlin_module kept.
#  3. Pre-process the libraries' res so that Debian's aapt (v1, Android 10) accepts them.
#  4. aapt: R.java for the app package, pl.seldarel.shared and every library with resources
#     (target/generated-sources/r, compiled by kotlinc and javac) and the compiled resources target/resources.ap_.
#  5. Robolectric's com/android/tools/test_config.properties (target/test-classes).
# Needs: aapt, android-framework-res, unzip, python3.
set -euo pipefail

ROOT=$(pwd)
T=$ROOT/target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$ROOT/src/main/AndroidManifest.xml
APP_RES=$ROOT/src/main/res
EXTRA_APP_PACKAGES=pl.seldarel.shared

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# ---- 1. stubs/ minus stubs/server
rm -rf "$T/stubs-main"
mkdir -p "$T/stubs-main"
if [ -d "$ROOT/stubs" ]; then
  cp -a "$ROOT/stubs/." "$T/stubs-main/"
  rm -rf "$T/stubs-main/server"
fi

# ---- 2. AARs
AAR_DIR=$T/aar           # one folder per AAR
rm -rf "$AAR_DIR"
mkdir -p "$AAR_DIR" "$T/classes" "$T/test-classes"
main_aars=()
for scope_dir in "$T"/aars/*; do
  [ -d "$scope_dir" ] || continue
  scope=$(basename "$scope_dir")
  dest=$T/classes
  [ "$scope" = test ] && dest=$T/test-classes
  for aar in "$scope_dir"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$AAR_DIR/$name
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -d "$dest"
    done
    [ "$scope" = test ] || main_aars+=("$name")
  done
done

rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF" \
  "$T/classes/module-info.class" "$T/classes/META-INF/versions"/*/module-info.class

# ---- 3. library res for aapt v1
# aapt v1 (Android 10) rejects parts of newer library resources. In the unpacked copies:
#  - res folders qualified -v30 and higher are deleted (aapt v1 knows API 29);
#  - material's <macro name="n">v</macro> definitions are dropped after @macro/n is replaced by v everywhere;
#  - <id name="x"/> becomes <item type="id" name="x"/>;
#  - redefinitions of framework attributes (<attr name="android:..." format="...">) lose their format;
#  - android:lStar (API 31) in a styleable becomes a local attr android_lStar (same R.styleable field name,
#    which library code reads: removing it gives NoSuchFieldError) and its uses are removed;
#  - fraction dimens <dimen name="x">30%</dimen> become <item name="x" type="dimen" format="fraction">;
#  - in non-values XML, "@id/" becomes "@+id/" (aapt v1 fails on ids declared later in the file).
python3 - "$AAR_DIR" "${main_aars[@]}" <<'PY'
import os, re, sys, shutil

aar_dir, names = sys.argv[1], sys.argv[2:]
res_dirs = [os.path.join(aar_dir, n, 'res') for n in names if os.path.isdir(os.path.join(aar_dir, n, 'res'))]

def api_of(qualified_dir):
    m = re.search(r'-v(\d+)$', qualified_dir)
    return int(m.group(1)) if m else 0

files = []
for res in res_dirs:
    for d in sorted(os.listdir(res)):
        p = os.path.join(res, d)
        if api_of(d) >= 30:            # aapt v1 knows API 29
            shutil.rmtree(p)
            continue
        for f in sorted(os.listdir(p)):
            if f.endswith('.xml'):
                files.append((d.split('-')[0] == 'values', os.path.join(p, f)))

read = lambda p: open(p, encoding='utf-8').read()

# material's <macro name="n">value</macro>: collect, then expand @macro/n everywhere
macros = {}
for is_values, p in files:
    if is_values:
        for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', read(p), re.S):
            macros[m.group(1)] = m.group(2).strip()
def expand(text):
    for _ in range(10):
        new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
        if new == text:
            break
        text = new
    return text

lstar = False
for is_values, p in files:
    s = orig = read(p)
    s = expand(s)
    if 'android:lStar' in s:
        lstar = True
    if is_values:
        s = re.sub(r'<macro\s+name="[^"]+"\s*>.*?</macro>\s*', '', s, flags=re.S)
        s = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        # redefinitions of framework attributes must not carry a format
        s = re.sub(r'<attr\s[^>]*name="android:[^>]*>',
                   lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), s)
        # android:lStar (API 31): keep the styleable index under the same field name
        s = s.replace('<attr name="android:lStar"/>', '<attr name="android_lStar"/>')
        # fractions as dimens
        s = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
    else:
        s = re.sub(r'\s+android:lStar="[^"]*"', '', s)
        s = s.replace('"@id/', '"@+id/')   # forward references to ids declared later in the file
    if s != orig:
        open(p, 'w', encoding='utf-8').write(s)

extra = os.path.join(aar_dir, '_extra', 'res', 'values')
os.makedirs(extra, exist_ok=True)
open(os.path.join(extra, 'values.xml'), 'w').write(
    '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
    + ('    <attr name="android_lStar" format="float"/>\n' if lstar else '')
    + '</resources>\n')
PY

# ---- 4. aapt (the app's res first: it overrides the libraries')
res_args=(-S "$APP_RES")
packages=$EXTRA_APP_PACKAGES
for name in "${main_aars[@]}"; do
  d=$AAR_DIR/$name
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=":$pkg"
  fi
done
[ -d "$AAR_DIR/_extra/res" ] && res_args+=(-S "$AAR_DIR/_extra/res")
asset_args=()
[ -d "$ROOT/src/main/assets" ] && asset_args=(-A "$ROOT/src/main/assets")
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" "${asset_args[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$packages" -F "$T/resources.ap_"
# aapt's javadoc is 3/4 of R.java's bytes (about 50 copies): drop it, the compilers read less
python3 - "$T/generated-sources/r" <<'PY'
import pathlib, re, sys
for p in pathlib.Path(sys.argv[1]).rglob('R.java'):
    p.write_text(re.sub(r'/\*.*?\*/\s*', '', p.read_text(), flags=re.S))
PY

# ---- 5. Robolectric's view of the app
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n 1)
EOF
