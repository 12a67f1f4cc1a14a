#!/usr/bin/env python3
"""The Android part of the Maven build (pom.xml runs it at generate-sources): what Gradle's Android
plugin would do for a test build.

1. Unpacks each AAR's classes.jar and libs/*.jar into target/classes, so that they are on the
   compile and test class path.
2. Copies each AAR's res/ so that Debian's aapt (Android 10, framework-res of API 29) reads it:
   folders for API 30 and above are left out, material's <macro> values are put in where they are
   used, and android:lStar (API 31) is dropped.
3. Merges the manifest as Gradle would: the application id and version from
   appconfig/AppBuildConfig.java.
4. Runs aapt: R classes for the app's package, the other packages the code imports and every AAR's
   package (target/generated-sources/r), and the resources.ap_ that Robolectric reads.
5. Writes com/android/tools/test_config.properties, through which Robolectric finds the manifest,
   resources and assets.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

target = os.path.abspath(sys.argv[1])
base = os.path.dirname(target)
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
NAMESPACE = "com.lanredor.android"
EXTRA_PACKAGES = ["com.lanredor.ebiblio", "org.readium.r2.navigator", "org.readium.r2.lcp"]

aars = os.path.join(target, "aars")
classes = os.path.join(target, "classes")
aar_res = os.path.join(target, "aar-res")
r_sources = os.path.join(target, "generated-sources", "r")


def unpack_classes(zf):
    for name in zf.namelist():
        if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
            with zf.open(name) as jar_data, zipfile.ZipFile(jar_data) as jar:
                for entry in jar.namelist():
                    if entry.endswith("/") or entry.startswith("META-INF/MANIFEST") or entry.endswith("module-info.class"):
                        continue
                    out = os.path.join(classes, entry)
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    with open(out, "wb") as f:
                        f.write(jar.read(entry))


def api_level(folder):
    m = re.search(r"-v(\d+)(-|$)", folder)
    return int(m.group(1)) if m else 0


def copy_res(zf, dest):
    """Writes the AAR's resources that aapt reads; returns False when it has none."""
    names = [n for n in zf.namelist() if n.startswith("res/") and not n.endswith("/")]
    if not names:
        return False
    macros = {}
    for n in names:
        if n.startswith("res/values") and n.endswith(".xml"):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', zf.read(n).decode("utf-8")):
                macros[m.group(1)] = m.group(2).strip()
    for n in names:
        folder = n.split("/")[1]
        if api_level(folder) >= 30:
            continue
        data = zf.read(n)
        if n.endswith(".xml"):
            text = data.decode("utf-8")
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
            text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
            text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
            text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', "", text)
            text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
            text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r"<declare-styleable .*?</declare-styleable>", one_attr_each, text, flags=re.S)
            if folder.startswith("layout"):
                text = text.replace('"@id/', '"@+id/')  # aapt2 takes ids before their declaration
            data = text.encode("utf-8")
        out = os.path.join(dest, n)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, "wb") as f:
            f.write(data)
    return True


def one_attr_each(styleable):
    """Keeps the first of an attribute named twice in one styleable."""
    seen = set()

    def first(m):
        if m.group(1) in seen:
            return ""
        seen.add(m.group(1))
        return m.group(0)
    text = re.sub(r'(<attr) format="[^"]*" (name="android:)', r"\1 \2", styleable.group(0))
    return re.sub(r'\s*<attr name="([^"]+)"\s*/>', first, text)


def aar_package(zf):
    manifest = zf.read("AndroidManifest.xml").decode("utf-8")
    return re.search(r'package="([^"]+)"', manifest).group(1)


def merged_manifest():
    config = open(os.path.join(base, "src/main/java/appconfig/AppBuildConfig.java")).read()
    value = lambda key: re.search(key + r'\s*=\s*"?([^";]+)"?;', config).group(1)
    text = open(os.path.join(base, "src/main/AndroidManifest.xml")).read()
    text = text.replace('package="%s"' % NAMESPACE,
                        'package="%s" android:versionCode="%s" android:versionName="%s"'
                        % (value("applicationId"), value("versionCode"), value("versionName")), 1)
    path = os.path.join(target, "AndroidManifest.xml")
    with open(path, "w") as f:
        f.write(text)
    return path


def main():
    shutil.rmtree(aar_res, ignore_errors=True)
    shutil.rmtree(r_sources, ignore_errors=True)
    os.makedirs(r_sources)
    res_dirs, packages = [], []
    for aar in sorted(os.listdir(aars)):
        with zipfile.ZipFile(os.path.join(aars, aar)) as zf:
            unpack_classes(zf)
            package = aar_package(zf)
            if copy_res(zf, os.path.join(aar_res, aar)):
                res_dirs.append(os.path.join(aar_res, aar, "res"))
            if "R.txt" in zf.namelist() and zf.read("R.txt").strip() and package not in packages:
                packages.append(package)
    manifest = merged_manifest()
    app_res = os.path.join(base, "src/main/res")
    assets = os.path.join(base, "src/main/assets")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", FRAMEWORK, "-J", r_sources,
           "--custom-package", NAMESPACE,
           "--extra-packages", ":".join(p for p in EXTRA_PACKAGES + packages if p != NAMESPACE),
           "-F", os.path.join(target, "resources.ap_")]
    for d in [app_res] + res_dirs:
        if os.path.isdir(d):
            cmd += ["-S", d]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    if subprocess.run(cmd).returncode != 0:
        sys.exit("aapt failed")
    add_dropped_fields()
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_merged_assets=%s\n" % assets)
        f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
        f.write("android_custom_package=%s\n" % NAMESPACE)


def add_dropped_fields():
    """androidx.core reads ColorStateListItem_android_lStar, an API 31 attribute that aapt doesn't
    know: the field is given the index of the styleable's own lStar, which stands in for it."""
    for root, _, files in os.walk(r_sources):
        for name in files:
            path = os.path.join(root, name)
            text = open(path).read()
            m = re.search(r"public static (final )?int ColorStateListItem_lStar\s*=\s*(\d+);", text)
            if m and "ColorStateListItem_android_lStar" not in text:
                text = text.replace(m.group(0), m.group(0) + "\n        public static %sint ColorStateListItem_android_lStar = %s;"
                                    % (m.group(1) or "", m.group(2)))
                with open(path, "w") as f:
                    f.write(text)


main()
