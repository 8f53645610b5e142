#!/usr/bin/env python3
"""Android build step run by Maven (generate-sources): AARs -> class path, resources -> R.

1. Unpacks every AAR that maven-dependency-plugin copied (target/aars/main, target/aars/all): classes.jar and libs/*.jar
   into target/classes (test-only AARs into target/test-classes).
2. Rewrites the AARs' resources (written for aapt2) so that Debian's aapt v1 takes them, and links them with the app's
   src/main/res against Debian's framework-res.apk into target/resources.ap_ and the app's R class.
3. Writes each library's R class from the final symbols (the checked-in R classes in src/main/java are kept, not written).
4. Writes com/android/tools/test_config.properties so that Robolectric finds the manifest, resources and assets.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
FRAMEWORK_API = 29
APP_PACKAGE = "com.calrevo.freedomcareplus"

target = os.path.abspath(sys.argv[1])
base = os.path.dirname(target)
aar_dir = os.path.join(target, "aar")
res_out = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources", "r")
classes = os.path.join(target, "classes")
test_classes = os.path.join(target, "test-classes")


def checked_in_r_packages():
    out = set()
    for root, _, files in os.walk(os.path.join(base, "src", "main", "java")):
        if "R.java" in files:
            out.add(os.path.relpath(root, os.path.join(base, "src", "main", "java")).replace(os.sep, "."))
    return out


def unpack_aars():
    main = set(os.listdir(os.path.join(target, "aars", "main"))) if os.path.isdir(os.path.join(target, "aars", "main")) else set()
    every = set(os.listdir(os.path.join(target, "aars", "all"))) if os.path.isdir(os.path.join(target, "aars", "all")) else set()
    libs = []
    for name in sorted(every | main):
        src = os.path.join(target, "aars", "main" if name in main else "all", name)
        dest = os.path.join(aar_dir, name[:-4])
        stamp = os.path.join(dest, ".unpacked")
        if not os.path.exists(stamp):
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(src) as z:
                z.extractall(dest)
            out = classes if name in main else test_classes
            jars = [os.path.join(dest, "classes.jar")]
            if os.path.isdir(os.path.join(dest, "libs")):
                jars += [os.path.join(dest, "libs", j) for j in os.listdir(os.path.join(dest, "libs")) if j.endswith(".jar")]
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for member in z.namelist():
                            if member.startswith("META-INF/") and not member.startswith("META-INF/services/") \
                                    and not member.endswith(".kotlin_module"):
                                continue
                            z.extract(member, out)
            open(stamp, "w").close()
        libs.append((name[:-4], dest, name in main))
    return libs


def framework_attrs():
    dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"spec resource 0x0101[0-9a-f]{4} android:attr/(\w+)", dump))


LOCALE = re.compile(r"^([a-z]{2,3}|b\+.*|r[A-Z]{2})$")


def keep_folder(folder):
    parts = folder.split("-")[1:]
    for p in parts:
        if LOCALE.match(p):
            return False
        m = re.match(r"^v(\d+)$", p)
        if m and int(m.group(1)) > FRAMEWORK_API:
            return False
    return True


def sanitize_values(text, fw, macros):
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    text = re.sub(r"<macro\s+name=\"[^\"]*\">[^<]*</macro>", "", text)
    text = re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), "@null"), text)
    text = re.sub(r'<dimen name="(\w+)">(-?[\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    # unknown framework attrs in styles and styleables
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>.*?</item>',
                  lambda m: m.group(0) if m.group(1) in fw else "", text, flags=re.S)
    text = re.sub(r'\s*<attr\b[^>]*name="android:(\w+)"[^>]*/>',
                  lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)) if m.group(1) in fw else "", text)

    def dedupe(m):
        seen = set()
        out = []
        for line in re.split(r"(?=<attr )", m.group(0)):
            n = re.match(r'<attr\b[^>]*name="([^"]+)"', line)
            if n:
                if n.group(1) in seen:
                    line = re.sub(r"<attr [^>]*/>|<attr [^>]*>.*?</attr>", "", line, count=1, flags=re.S)
                seen.add(n.group(1))
            out.append(line)
        return "".join(out)
    text = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, text, flags=re.S)
    return text


def sanitize_xml(text, fw, macros):
    text = re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), "@null"), text)
    text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in fw else "", text)
    text = re.sub(r'="@id/', '="@+id/', text)
    return text


def sanitize_res(libs, fw):
    dirs = []
    macros = {}
    for name, dest, _ in libs:
        values = os.path.join(dest, "res", "values", "values.xml")
        if os.path.exists(values):
            for m in re.finditer(r'<macro\s+name="(\w+)">([^<]*)</macro>', open(values, encoding="utf-8").read()):
                macros[m.group(1)] = m.group(2).strip()
    for name, dest, _ in libs:
        res = os.path.join(dest, "res")
        if not os.path.isdir(res):
            continue
        out = os.path.join(res_out, name)
        stamp = out + ".done"
        if not os.path.exists(stamp):
            shutil.rmtree(out, ignore_errors=True)
            for folder in os.listdir(res):
                if not keep_folder(folder):
                    continue
                os.makedirs(os.path.join(out, folder), exist_ok=True)
                for f in os.listdir(os.path.join(res, folder)):
                    s = os.path.join(res, folder, f)
                    d = os.path.join(out, folder, f)
                    if f.endswith(".xml"):
                        text = open(s, encoding="utf-8").read()
                        text = sanitize_values(text, fw, macros) if folder.startswith("values") else sanitize_xml(text, fw, macros)
                        open(d, "w", encoding="utf-8").write(text)
                    else:
                        shutil.copy(s, d)
            os.makedirs(out, exist_ok=True)
            open(stamp, "w").close()
        dirs.append((name, out))
    return dirs


def read_symbols(path):
    """R.txt -> {(type, name): value}"""
    out = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            out[(parts[1], parts[2])] = parts[3].strip()
    return out


def write_library_r(libs, final, skip):
    for name, dest, _ in libs:
        rtxt = os.path.join(dest, "R.txt")
        manifest = os.path.join(dest, "AndroidManifest.xml")
        if not os.path.exists(rtxt) or not os.path.exists(manifest):
            continue
        pkg = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
        if not pkg or pkg.group(1) in skip or pkg.group(1) == APP_PACKAGE:
            continue
        pkg = pkg.group(1)
        types = {}
        arrays = []
        for line in open(rtxt, encoding="utf-8"):
            parts = line.split(None, 3)
            if len(parts) != 4:
                continue
            kind, typ, n, value = parts[0], parts[1], parts[2], parts[3].strip()
            if typ == "styleable":
                if kind == "int[]":
                    arrays.append((n, [x.strip() for x in value.strip("{} ").split(",") if x.strip()], []))
                elif arrays:
                    arrays[-1][2].append((int(value), n[len(arrays[-1][0]) + 1:]))
            else:
                types.setdefault(typ, []).append((n, final.get((typ, n), value)))
        if not types and not arrays:
            continue
        lines = ["package %s;" % pkg, "", "public final class R {"]
        for typ in sorted(types):
            lines.append("  public static final class %s {" % typ)
            for n, v in types[typ]:
                lines.append("    public static final int %s = %s;" % (n, v))
            lines.append("  }")
        if arrays:
            lines.append("  public static final class styleable {")
            for arr, old_ids, members in arrays:
                ids = []
                for index, attr in members:
                    if attr.startswith("android_") or index >= len(old_ids):
                        v = old_ids[index] if index < len(old_ids) else "0"
                    else:
                        v = final.get(("attr", attr), old_ids[index])
                    ids.append((int(v, 16), attr))
                ids.sort()
                lines.append("    public static final int[] %s = { %s };" % (arr, ", ".join("0x%08x" % i for i, _ in ids)))
                for i, (_, attr) in enumerate(ids):
                    lines.append("    public static final int %s_%s = %d;" % (arr, attr, i))
            lines.append("  }")
        lines.append("}")
        d = os.path.join(gen, *pkg.split("."))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, "R.java"), "w").write("\n".join(lines) + "\n")


def main():
    libs = unpack_aars()
    fw = framework_attrs()
    res_dirs = sanitize_res([l for l in libs if l[2]], fw)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen, exist_ok=True)
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-S", os.path.join(base, "src", "main", "res")]
    for _, d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", os.path.join(target, "resources.ap_"),
            "--output-text-symbols", target, "--min-sdk-version", "26", "--target-sdk-version", "34"]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stderr)
        sys.exit("aapt failed")
    final = {(t, n): v for (t, n), v in read_symbols(os.path.join(target, "R.txt")).items()}
    write_library_r(libs, final, checked_in_r_packages())
    props = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(props, exist_ok=True)
    with open(os.path.join(props, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_merged_assets=%s\n" % assets)
        f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


main()
