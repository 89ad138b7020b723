#!/usr/bin/env python3
"""Computes the flat dependency closure for pom.xml (a dev tool; the build itself does not run it).

Why: Maven puts no AAR on a class path and androidx POMs name their AAR dependencies without <type>aar</type>,
so Maven's own transitive resolution fails. We resolve like Gradle does instead (the highest requested version of
each group:artifact wins), read each artifact's <packaging> to know aar/jar, and print one <dependency> line per
artifact (with a *:* exclusion unless it has no dependencies) to paste between the GENERATED markers of pom.xml.

Usage: python3 build/resolve_deps.py build/deps-roots.txt > /tmp/deps.xml   (--write: rewrite pom.xml in place)
Roots file: one `group:artifact:version[:scope]` per line (# comments); a root's version is a floor, not a pin,
unless written `=version` (then it is forced, and requests for other versions are ignored).
Missing POMs are fetched with `mvn dependency:get` (Maven Central only).
"""
import os, re, subprocess, sys, xml.etree.ElementTree as ET
from concurrent.futures import ThreadPoolExecutor

REPO = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"


def vkey(v):
    parts = re.split(r"[.\-]", v)
    out = []
    for p in parts:
        if p.isdigit():
            out.append((2, int(p), ""))
        else:  # alpha/beta/rc sort below release
            q = {"alpha": -3, "beta": -2, "rc": -1}.get(re.sub(r"\d+", "", p.lower()), -4)
            n = re.sub(r"\D", "", p)
            out.append((1, q, int(n) if n else 0))
    return out + [(1.5, 0, "")]


def pom_path(g, a, v):
    return os.path.join(REPO, g.replace(".", "/"), a, v, f"{a}-{v}.pom")


_missing = set()


def served(g, a):
    """Versions the registry lists for g:a (its maven-metadata, fetched once through a version-range probe)."""
    md = os.path.join(REPO, g.replace(".", "/"), a, "maven-metadata-central.xml")
    if not os.path.exists(md):
        d = "/tmp/resolve-deps-probe"
        os.makedirs(d, exist_ok=True)
        open(d + "/pom.xml", "w").write(
            '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>p</groupId>'
            '<artifactId>p</artifactId><version>1</version><packaging>pom</packaging><dependencies><dependency>'
            f'<groupId>{g}</groupId><artifactId>{a}</artifactId><version>[0,)</version><type>pom</type>'
            '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
            '</dependency></dependencies></project>')
        subprocess.run(["mvn", "-q", "-B", "-f", d + "/pom.xml", "dependency:tree"], capture_output=True)
    if not os.path.exists(md):
        return []
    return re.findall(r"<version>([^<]+)</version>", open(md).read())


def fetch(gavs):
    gavs = [x for x in gavs if not os.path.exists(pom_path(*x)) and x not in _missing]
    def one(x):
        r = subprocess.run(["mvn", "-q", "-B", "dependency:get", "-Dtransitive=false", f"-Dartifact={x[0]}:{x[1]}:{x[2]}:pom"],
                           capture_output=True, text=True)
        if r.returncode:
            _missing.add(x)
            print(f"# MISSING {':'.join(x)}", file=sys.stderr)
    with ThreadPoolExecutor(4) as ex:
        list(ex.map(one, gavs))


_cache = {}


def read_pom(g, a, v):
    """-> (packaging, [(g, a, v, scope, optional)], properties)"""
    k = (g, a, v)
    if k in _cache:
        return _cache[k]
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        fetch([k])
    if not os.path.exists(p):
        _cache[k] = None
        return None
    root = ET.parse(p).getroot()
    t = lambda e, n, d=None: (e.findtext(NS + n) or d)
    props = {}
    pp = None
    par = root.find(NS + "parent")
    if par is not None:
        pp = read_pom(t(par, "groupId"), t(par, "artifactId"), t(par, "version"))
        if pp:
            props.update(pp[2])
    pe = root.find(NS + "properties")
    if pe is not None:
        for c in pe:
            props[c.tag.replace(NS, "")] = (c.text or "").strip()
    props["project.version"] = v
    props["project.groupId"] = g

    def sub(s):
        for _ in range(5):
            s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
        return s
    deps = []
    de = root.find(NS + "dependencies")
    for d in (de if de is not None else []):
        dv = sub(t(d, "version", "") or "")
        dv = dv.strip("[]()").split(",")[0]
        deps.append((sub(t(d, "groupId")), sub(t(d, "artifactId")), dv, t(d, "scope", "compile"),
                     t(d, "optional", "false") == "true", t(d, "type", "")))
    cons = []  # Gradle constraints land in <dependencyManagement>: they raise versions of artifacts already present
    managed = dict(pp[4]) if par is not None and pp else {}  # versions for versionless dependencies
    dm = root.find(NS + "dependencyManagement")
    if dm is not None and dm.find(NS + "dependencies") is not None:
        for d in dm.find(NS + "dependencies"):
            mg, ma, mv = sub(t(d, "groupId")), sub(t(d, "artifactId")), sub(t(d, "version", "")).strip("[]()").split(",")[0]
            if t(d, "scope") == "import":
                bom = read_pom(mg, ma, mv)
                if bom:
                    managed.update(bom[4])
            else:
                cons.append((mg, ma, mv))
                managed[(mg, ma)] = mv
    deps = [(g_, a_, v_ or managed.get((g_, a_), ""), s_, o_, t_) for g_, a_, v_, s_, o_, t_ in deps]
    res = (t(root, "packaging", "jar"), deps, props, cons, managed)
    _cache[k] = res
    return res


def main():
    roots = []
    for line in open(sys.argv[1]):
        line = line.split("#")[0].strip()
        if line:
            f = line.split(":")
            roots.append((f[0], f[1], f[2], f[3] if len(f) > 3 else "compile"))
    forced = {(g, a): v[1:] for g, a, v, s in roots if v.startswith("=")}
    skip = {(g, a) for g, a, v, s in roots if v == "-"}  # `g:a:-` drops an artifact from the closure
    sel = {}
    for g, a, v, s in roots:
        if v not in ("-",):
            sel[(g, a)] = v.lstrip("=")
    for _ in range(30):
        want, scope, seen, cons = {}, {}, set(), {}
        stack = [((g, a), s) for g, a, v, s in roots if (g, a) not in skip]
        # prefetch in parallel what we will need
        fetch([(g, a, sel[(g, a)]) for (g, a) in sel])
        while stack:
            ga, s = stack.pop()
            if (ga, s) in seen:
                continue
            seen.add((ga, s))
            if s == "compile" or scope.get(ga) is None:
                scope[ga] = s if scope.get(ga) != "compile" else "compile"
            info = read_pom(ga[0], ga[1], sel[ga])
            if not info:
                continue
            for cg, ca, cv in info[3]:
                if cv and (cg, ca) not in forced:
                    cons.setdefault((cg, ca), set()).add(cv)
            for dg, da, dv, ds, opt, _ in info[1]:
                if opt or ds in ("test", "provided", "system", "import") or (dg, da) in skip or not dv:
                    continue
                k = (dg, da)
                if (dg, da + "-android") in sel:  # KMP root -> its Android variant (an AAR)
                    k = (dg, da + "-android")
                if k not in forced:
                    want.setdefault(k, set()).add(dv)
                stack.append((k, s))
                if k not in sel:
                    sel[k] = dv
        changed = False
        for k in list(sel):  # a version the registry lacks: take the next one it serves (else a KMP root -> -android)
            if read_pom(k[0], k[1], sel[k]) is None:
                up = [x for x in served(*k) if vkey(x) > vkey(sel[k]) and not re.search(r"alpha|beta|rc|dev", x)]
                if up:
                    sel[k] = min(up, key=vkey)
                    changed = True
                elif not k[1].endswith("-android") and (k[0], k[1] + "-android") not in sel:
                    sel[(k[0], k[1] + "-android")] = sel[k]
                    changed = True
        for k, vs in cons.items():
            if (k[0], k[1] + "-android") in scope:
                k = (k[0], k[1] + "-android")
            if k in scope:
                want.setdefault(k, set()).update(vs)
        for k, vs in want.items():
            best = max(vs | {sel[k]}, key=vkey)
            if k not in forced and best != sel[k] and vkey(best) > vkey(sel[k]):
                sel[k] = best
                changed = True
        if not changed:
            break
    out = []
    for (g, a) in sorted(scope):
        v = sel[(g, a)]
        info = read_pom(g, a, v)
        pk = info[0] if info else "MISSING"
        if pk == "bundle":
            pk = "jar"
        out.append((g, a, v, pk, scope[(g, a)]))
    lines = []
    for g, a, v, pk, s in out:
        typ = "" if pk == "jar" else f"<type>{pk}</type>"
        sc = "" if s == "compile" else f"<scope>{s}</scope>"
        info = read_pom(g, a, v)
        leaf = info and not [d for d in info[1] if d[3] in ("compile", "runtime") and not d[4]]
        ex = "" if leaf else "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
        lines.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}{sc}{ex}</dependency>")
    text = "\n".join(lines)
    if "--write" in sys.argv:
        pom = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "pom.xml")
        s = open(pom).read()
        s = re.sub(r"(<!-- GENERATED-DEPS-BEGIN[^>]*-->\n).*?(\s*<!-- GENERATED-DEPS-END -->)",
                   lambda m: m.group(1) + text + "\n" + m.group(2).lstrip("\n"), s, flags=re.S)
        open(pom, "w").write(s)
    else:
        print(text)
    for g, a, v, pk, s in out:
        print(f"# {g}:{a}:{v} {pk} {s}", file=sys.stderr)


if __name__ == "__main__":
    main()
