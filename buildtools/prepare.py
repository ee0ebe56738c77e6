#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Copies src/main/java to target/app-sources, leaving out the files listed in buildtools/kept-out.txt.
2. Unpacks each library AAR that maven-dependency-plugin copied to target/aar: its classes and Kotlin module files
   into target/classes (so kotlinc, javac and surefire see them) and its res/ into target/aar-res, with the three fixes aapt 1 needs.
3. Runs aapt once to make R for the app and every library package, and the resource package Robolectric loads.
4. Writes com/android/tools/test_config.properties, by which Robolectric finds that package.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def copy_sources():
    src = os.path.join(ROOT, "src", "main", "java")
    out = os.path.join(TARGET, "app-sources")
    kept_out = set()
    with open(os.path.join(ROOT, "buildtools", "kept-out.txt")) as f:
        for line in f:
            line = line.strip()
            if line and not line.startswith("#"):
                kept_out.add(os.path.normpath(line))
    shutil.rmtree(out, ignore_errors=True)
    for folder, _, files in os.walk(src):
        for name in files:
            path = os.path.join(folder, name)
            if os.path.relpath(path, ROOT) in kept_out:
                continue
            dest = os.path.join(out, os.path.relpath(path, src))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy2(path, dest)


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    return re.sub(r'(<attr\b[^>]*name="android:[^"]+")([^>]*?)\s+format="[^"]*"|'
                  r'(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:[^"]+")',
                  lambda m: (m.group(1) + m.group(2)) if m.group(1) else (m.group(3) + m.group(4)), text)


def fix_layout(text):
    declared = set()
    def sub(m):
        plus, name = m.group(1), m.group(2)
        if plus or name in declared:
            declared.add(name)
            return m.group(0)
        declared.add(name)
        return '"@+id/%s"' % name
    return re.sub(r'"@(\+?)id/([A-Za-z0-9_.]+)"', sub, text)


def unpack_aars():
    aar_dir = os.path.join(TARGET, "aar")
    classes = os.path.join(TARGET, "classes")
    res_root = os.path.join(TARGET, "aar-res")
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(os.listdir(aar_dir)):
        if not aar.endswith(".aar"):
            continue
        name = aar[:-4]
        res_out = os.path.join(res_root, name)
        stamp = os.path.join(res_root, name + ".done")
        with zipfile.ZipFile(os.path.join(aar_dir, aar)) as z:
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            if not os.path.exists(stamp):
                shutil.rmtree(res_out, ignore_errors=True)
                for entry in z.namelist():
                    if entry.endswith(".jar") and (entry == "classes.jar" or entry.startswith("libs/")):
                        jar_path = os.path.join(res_root, name + "-" + os.path.basename(entry))
                        os.makedirs(res_root, exist_ok=True)
                        with open(jar_path, "wb") as f:
                            f.write(z.read(entry))
                        with zipfile.ZipFile(jar_path) as jar:
                            for item in jar.namelist():
                                if (item.endswith(".class") and not item.startswith("META-INF/")) or \
                                        item.endswith(".kotlin_module"):
                                    jar.extract(item, classes)
                        os.remove(jar_path)
                    elif entry.startswith("res/") and not entry.endswith("/"):
                        dest = os.path.join(res_out, entry)
                        os.makedirs(os.path.dirname(dest), exist_ok=True)
                        data = z.read(entry)
                        folder = entry.split("/")[1]
                        if entry.endswith(".xml") and (folder.startswith("values") or folder.startswith("layout")):
                            text = data.decode("utf-8")
                            text = fix_values(text) if folder.startswith("values") else fix_layout(text)
                            data = text.encode("utf-8")
                        with open(dest, "wb") as f:
                            f.write(data)
                open(stamp, "w").close()
        if os.path.isdir(os.path.join(res_out, "res")):
            res_dirs.append(os.path.join(res_out, "res"))
    return res_dirs, packages


def run_aapt(res_dirs, packages):
    r_out = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(r_out, ignore_errors=True)
    os.makedirs(r_out)
    app_res = os.path.join(ROOT, "src", "main", "res")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", 
           "-M", os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
           "-S", app_res]
    for d in res_dirs:
        cmd += ["-S", d]
    extra = sorted(set(p for p in packages if p != "com.lanbetia.webexplorer"))
    cmd += ["-J", r_out, "--extra-packages", ":".join(extra), "-F", os.path.join(TARGET, "resources.ap_")]
    subprocess.run(cmd, check=True)


def write_test_config():
    folder = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_custom_package=com.lanbetia.webexplorer\n")


if __name__ == "__main__":
    copy_sources()
    res_dirs, packages = unpack_aars()
    run_aapt(res_dirs, packages)
    write_test_config()
