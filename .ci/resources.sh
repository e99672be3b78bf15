# Compiles src/main/res and the AARs' resources with aapt2 into target/app.ap_ (read by Robolectric),
# unpacks the AARs' classes into target/classes and writes the libraries' R classes; the app keeps
# its checked-in R.java, whose ids are pinned with --stable-ids.
set -eo pipefail
T=target RES= PKGS=
for aar in $T/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
  if [ -d "$d/res" ]; then aapt2 compile --dir "$d/res" -o "$d/res.zip"; RES="$RES -R $d/res.zip"; fi
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt2 compile --dir src/main/res -o $T/res.zip
awk '/static final class/ {t=$5} /public static final int/ {sub(";","",$7); if (t=="style") gsub("_",".",$5); printf "com.tz.iotseal:%s/%s = 0x%x\n", t, $5, $7}' \
  src/main/java/com/tz/iotseal/R.java > $T/stable-ids.txt
aapt2 link -o $T/app.ap_ --manifest src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  $RES -R $T/res.zip --auto-add-overlay --java $T/generated-sources/r --extra-packages "${PKGS#:}" \
  --non-final-ids --stable-ids $T/stable-ids.txt
rm $T/generated-sources/r/com/tz/iotseal/R.java
