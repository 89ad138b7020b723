#!/usr/bin/env python3
"""Android part of the build: what Gradle's AGP would do, for Maven and for the compile-check.

1. Unpacks every AAR (list of paths in --aars, ':'-separated or one a line), keeps its classes.jar and libs/*.jar
   (--jars DIR copies them there; --unzip DIR unpacks their classes there, e.g. target/classes, since Maven puts no
   AAR on a class path).
2. Rewrites a copy of each AAR's res/ so that Debian's aapt (aapt1, API 29) accepts it (see fix_res()).
3. Runs ONE aapt over the app's res and every AAR's res -> R.java of the app and a resources .ap_ for Robolectric.
4. Writes each library's R.java (only the symbols of its own R.txt, ids from that one table).
5. --test-config DIR: writes DIR/com/android/tools/test_config.properties, which Robolectric reads from the class path
   to find the .ap_, the manifest and the assets (binary resources mode).
Exit 1 with aapt's message if the resources don't compile.
"""
import argparse, glob, hashlib, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
HERE = os.path.dirname(os.path.abspath(__file__))


def framework_attrs(cache):
    p = os.path.join(cache, "api29-attrs.txt")
    if not os.path.exists(p):
        out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
        names = sorted(set(re.findall(r"spec resource 0x0101[0-9a-f]+ android:attr/(\w+)", out)))
        open(p + ".tmp", "w").write("\n".join(names))
        os.replace(p + ".tmp", p)
    return set(open(p).read().split())


def qualifier_api(d):
    m = re.search(r"-v(\d+)(?:-|$)", d)
    return int(m.group(1)) if m else 0


def fix_res(src, dst, known, macros):
    """Copy res/ src to dst with the rewrites aapt1 (API 29) needs."""
    for d in sorted(os.listdir(src)):
        if qualifier_api(d) >= 30:  # aapt1 knows no API 30+ qualifiers
            continue
        os.makedirs(os.path.join(dst, d), exist_ok=True)
        for f in os.listdir(os.path.join(src, d)):
            sp, dp = os.path.join(src, d, f), os.path.join(dst, d, f)
            if not f.endswith(".xml"):
                shutil.copyfile(sp, dp)
                continue
            s = open(sp, encoding="utf-8").read()
            s = fix_xml(s, d, known, macros)
            open(dp, "w", encoding="utf-8").write(s)


def drop_unknown_android_attrs(s, known):
    # attributes written android:foo="..." that API 29 does not know
    s = re.sub(r'\s+android:(\w+)\s*=\s*"[^"]*"', lambda m: m.group(0) if m.group(1) in known else "", s)
    # style items <item name="android:foo">...</item>
    s = re.sub(r'<item\s+name="android:(\w+)"[^>]*?(/>|>.*?</item>)',
               lambda m: m.group(0) if m.group(1) in known else "", s, flags=re.S)
    return s


def fix_xml(s, d, known, macros):
    if d.startswith("values"):
        s = re.sub(r"<macro\s+name=\"[^\"]+\"[^>]*>.*?</macro>", "", s, flags=re.S)
        s = re.sub(r"<macro\s+name=\"[^\"]+\"[^>]*/>", "", s)
        s = re.sub(r"<id\s+name=", '<item type="id" name=', s)
        s = re.sub(r'<item type="id" (name="[^"]*")\s*>\s*</id>', r'<item type="id" \1/>', s)
        s = s.replace("</id>", "</item>")
        s = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*([-\d.]+%p?)\s*</dimen>',
                   r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
        s = re.sub(r"<declare-styleable.*?</declare-styleable>", lambda m: fix_styleable(m.group(0), known), s, flags=re.S)
        s = re.sub(r'<item\s+name="android:(\w+)"[^>]*?(/>|>.*?</item>)',
                   lambda m: m.group(0) if m.group(1) in known else "", s, flags=re.S)
    else:
        s = drop_unknown_android_attrs(s, known)
        if d.startswith("layout"):
            s = s.replace('"@id/', '"@+id/')
    if "@macro/" in s:
        s = re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), m.group(0)), s)
    return s


def fix_styleable(block, known):
    seen, out = set(), []
    parts = re.split(r"(<attr\b[^>]*?/>|<attr\b[^>]*?>.*?</attr>)", block, flags=re.S)
    for p in parts:
        m = re.match(r'<attr\b[^>]*?name="([^"]+)"', p)
        if m:
            name = m.group(1)
            if name in seen or (name.startswith("android:") and name[8:] not in known):
                continue
            seen.add(name)
            if name.startswith("android:"):
                p = re.sub(r'\s+format="[^"]*"', "", p)
        out.append(p)
    return "".join(out)


def collect_macros(res_dirs):
    macros = {}
    for r in res_dirs:
        for f in glob.glob(os.path.join(r, "values*", "*.xml")):
            s = open(f, encoding="utf-8").read()
            for m in re.finditer(r'<macro\s+name="([^"]+)"[^>]*>(.*?)</macro>', s, flags=re.S):
                macros[m.group(1)] = m.group(2).strip()
    return macros


def unpack_aar(aar, cache, known):
    """-> dir with classes.jar, libs/, res-fixed/, AndroidManifest.xml, R.txt (cached per AAR file)."""
    key = os.path.basename(aar)[:-4] + "-" + hashlib.sha1(aar.encode()).hexdigest()[:8]
    d = os.path.join(cache, key)
    stamp = os.path.join(d, ".done")
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aar) and \
            open(stamp).read() == fixer_version():
        return d
    tmp = d + ".tmp%d" % os.getpid()
    shutil.rmtree(tmp, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(tmp)
    if os.path.isdir(os.path.join(tmp, "res")):
        macros = collect_macros([os.path.join(tmp, "res")])
        fix_res(os.path.join(tmp, "res"), os.path.join(tmp, "res-fixed"), known, macros)
    open(os.path.join(tmp, ".done"), "w").write(fixer_version())
    shutil.rmtree(d, ignore_errors=True)
    try:
        os.rename(tmp, d)
    except OSError:  # another run made it meanwhile
        shutil.rmtree(tmp, ignore_errors=True)
    return d


def fixer_version():
    return hashlib.sha1(open(os.path.abspath(__file__), "rb").read()).hexdigest()


def manifest_package(d):
    m = re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8").read())
    return m.group(1) if m else None


def parse_rtxt(path):
    """R.txt -> {(type, name): (java type, value)} keeping order."""
    out = {}
    if os.path.exists(path):
        for line in open(path, encoding="utf-8"):
            p = line.split(None, 3)
            if len(p) == 4:
                out[(p[1], p[2])] = (p[0], p[3].strip())
    return out


def write_lib_r(pkg, symbols, table, gen):
    by_type = {}
    for (t, n), (jt, _) in symbols.items():
        v = table.get((t, n))
        if v is None:  # dropped by the rewrites: keep the field so classes link
            v = (jt, "{ }" if jt == "int[]" else "0")
        by_type.setdefault(t, []).append((v[0], n, v[1]))
    lines = [f"package {pkg};", "", "public final class R {"]
    for t in sorted(by_type):
        lines.append(f"  public static final class {t} {{")
        for jt, n, v in by_type[t]:
            v = v if jt != "int[]" else "{ " + v.strip("{} ") + " }"
            lines.append(f"    public static final {jt} {n} = {v};" if jt == "int" else f"    public static {jt} {n} = {v};")
        lines.append("  }")
    lines.append("}")
    d = os.path.join(gen, *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "R.java"), "w").write("\n".join(lines) + "\n")


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--aars", required=True, help="file listing AAR paths (':' or newline separated)")
    ap.add_argument("--test-aars", help="file listing AAR paths of test scope (classes only)")
    ap.add_argument("--manifest", required=True)
    ap.add_argument("--res", required=True)
    ap.add_argument("--assets")
    ap.add_argument("--cache", required=True, help="where unpacked AARs are kept (shared between runs)")
    ap.add_argument("--gen", required=True, help="output dir for R.java sources")
    ap.add_argument("--apk", required=True, help="output resources .ap_")
    ap.add_argument("--jars", help="copy classes.jar and libs/*.jar of each AAR into this dir")
    ap.add_argument("--unzip", help="unpack the AARs' classes into this dir")
    ap.add_argument("--unzip-test", help="unpack the test AARs' classes into this dir")
    ap.add_argument("--test-config", help="dir to write com/android/tools/test_config.properties into")
    a = ap.parse_args()

    def read_list(f):
        return [x for x in re.split(r"[:\n]", open(f).read()) if x.strip().endswith(".aar")] if f else []
    aars = read_list(a.aars)
    test_aars = [x for x in read_list(a.test_aars) if x not in aars]
    os.makedirs(a.cache, exist_ok=True)
    known = framework_attrs(a.cache)
    dirs = [(x, unpack_aar(x, a.cache, known)) for x in aars]
    tdirs = [(x, unpack_aar(x, a.cache, known)) for x in test_aars]

    for group, target in ((dirs, a.unzip), (tdirs, a.unzip_test)):
        stamp = os.path.join(target or "", ".aar-classes")
        key = fixer_version() + "\n".join(sorted(x for x, _ in group))
        if target and not (os.path.exists(stamp) and open(stamp).read() == key):  # unpacked already
            for _, d in group:
                for j in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs", "*.jar")):
                    if os.path.exists(j):
                        with zipfile.ZipFile(j) as z:
                            z.extractall(target, [n for n in z.namelist() if not n.startswith("META-INF/")
                                                or n.startswith("META-INF/services/") or n.endswith(".kotlin_module")])
            open(stamp, "w").write(key)
    if a.jars:
        os.makedirs(a.jars, exist_ok=True)
        for _, d in dirs + tdirs:
            name = os.path.basename(d)
            for i, j in enumerate([os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs", "*.jar"))):
                if os.path.exists(j):
                    dst = os.path.join(a.jars, name + ("" if i == 0 else f"-lib{i}") + ".jar")
                    if not os.path.exists(dst):
                        shutil.copyfile(j, dst)

    shutil.rmtree(a.gen, ignore_errors=True)
    os.makedirs(a.gen, exist_ok=True)
    os.makedirs(os.path.dirname(os.path.abspath(a.apk)), exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", a.manifest, "-I", FRAMEWORK, "-J", a.gen, "--output-text-symbols", a.gen, "-F", a.apk]
    if os.path.isdir(a.res):
        cmd += ["-S", a.res]
    for _, d in dirs:
        if os.path.isdir(os.path.join(d, "res-fixed")):
            cmd += ["-S", os.path.join(d, "res-fixed")]
    if a.assets and os.path.isdir(a.assets):
        cmd += ["-A", a.assets]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write("AAPT FAILED (a resource error: fix the file named below)\n")
        sys.stderr.write("\n".join(l for l in (r.stderr + r.stdout).splitlines() if "warning" not in l.lower()
                                   or "error" in l.lower()) + "\n")
        sys.exit(1)
    table = parse_rtxt(os.path.join(a.gen, "R.txt"))
    app_pkg = manifest_package(os.path.dirname(os.path.abspath(a.manifest)) + "/") if False else \
        re.search(r'package="([^"]+)"', open(a.manifest).read()).group(1)
    libs = {}
    for _, d in dirs:
        pkg = manifest_package(d)
        syms = parse_rtxt(os.path.join(d, "R.txt"))
        if pkg and syms and pkg != app_pkg:
            libs.setdefault(pkg, {}).update(syms)
    for pkg, syms in libs.items():
        write_lib_r(pkg, syms, table, a.gen)
    os.remove(os.path.join(a.gen, "R.txt"))
    if a.test_config:
        d = os.path.join(a.test_config, "com", "android", "tools")
        os.makedirs(d, exist_ok=True)
        assets = os.path.abspath(a.assets) if a.assets and os.path.isdir(a.assets) else ""
        open(os.path.join(d, "test_config.properties"), "w").write(
            f"android_resource_apk={os.path.abspath(a.apk)}\n"
            f"android_merged_manifest={os.path.abspath(a.manifest)}\n"
            f"android_merged_assets={assets}\n"
            f"android_custom_package={app_pkg}\n")
    print(f"prep_android: {len(dirs)} AARs (+{len(tdirs)} test), R for {len(libs) + 1} packages, {a.apk}")


if __name__ == "__main__":
    main()
