# Run by Maven: unpacks the AARs, links all resources with aapt, compiles their R.
set -e
cd target
rm -rf aar-x gen && mkdir -p aar-x gen classes/com/android/tools
res=(-S ../src/main/res) pacotes=
for aar in aar/*.aar; do
  d=aar-x/$(basename $aar .aar)
  unzip -qo $aar -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d classes
  [ ! -d $d/res ] || res+=(-S $d/res)
  pacotes+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
# This aapt reads <item type="id"/>, not <id/>.
sed -i 's/<id name=/<item type="id" name=/' aar-x/*/res/values/values.xml
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" --extra-packages ${pacotes#:} -m -J gen -F recursos.apk
javac -d classes $(find gen -name R.java ! -path '*/br/*')
echo "android_resource_apk=$PWD/recursos.apk
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml" > classes/com/android/tools/test_config.properties
