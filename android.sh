#!/usr/bin/env bash
# Run by pom.xml in generate-sources: fetches the androidx AARs, unpacks their classes into
# target/classes and compiles the app's and the libraries' resources with aapt into target/app.apk,
# writing R for the library packages (the app's own R.java is hand-written).
set -euo pipefail
t=$PWD/target; mkdir -p $t/aar $t/gen $t/classes
c=compose; v=1.7.6; l=lifecycle; lv=2.8.7
list="activity:activity:1.9.3 activity:activity-compose:1.9.3
 $c.animation:animation{,-core}-android:$v $c.foundation:foundation{,-layout}-android:$v
 $c.material:material-{ripple,icons-core}-android:$v $c.runtime:runtime{,-saveable}-android:$v
 $c.ui:ui{,-geometry,-graphics,-text,-unit,-util,-test,-test-junit4}-android:$v $c.material3:material3-android:1.3.1
 core:core{,-ktx}:1.13.1 customview:customview-poolingcontainer:1.0.0 emoji2:emoji2:1.3.0 arch.core:core-runtime:2.2.0
 $l:$l-{runtime,viewmodel,runtime-compose}-android:$lv $l:$l-viewmodel-savedstate:$lv savedstate:savedstate:1.2.1
 test:core:1.7.0 test:monitor:1.8.0 test.ext:junit:1.3.0 test.espresso:espresso-{core,idling-resource}:3.7.0 tracing:tracing:1.1.0"
items=$(for a in $(eval echo $list); do IFS=: read g n ver <<<"$a"
  echo "<i><groupId>androidx.$g</groupId><artifactId>$n</artifactId><version>$ver</version><type>aar</type></i>"; done)
cat > $t/aar.xml <<X
<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version>
<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>2.8</version><configuration>
<outputDirectory>$t/aar</outputDirectory><artifactItems>$items</artifactItems></configuration></plugin></plugins></build></project>
X
[ -f $t/aar/done ] || { mvn -q -B -f $t/aar.xml dependency:copy; touch $t/aar/done; }
res=(); pkgs=()
for f in $t/aar/*.aar; do d=${f%.aar}
  [ -d $d ] || { unzip -qo $f -d $d; unzip -qo $d/classes.jar -d $t/classes; }
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  [ -d $d/res ] || continue
  find $d/res -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g; /android:lStar/d' {} +
  res+=(-S $d/res)
done
mkdir -p $t/manifest; sed 's/android:dataExtractionRules="[^"]*"//' src/main/AndroidManifest.xml > $t/manifest/AndroidManifest.xml
pkgs=($(printf '%s\n' "${pkgs[@]}" | sort -u)); extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt p -f -m --auto-add-overlay -M $t/manifest/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/app.apk -J $t/gen --custom-package ${pkgs[0]} --extra-packages $extra
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
