#!/usr/bin/env python3
"""Gradle-like resolution of Android library dependencies, for a Maven pom.

Why: Maven resolves "nearest wins" and trusts each POM's <type>; AndroidX/Material/Glide
POMs are written for Gradle: some (material, glide) declare AAR dependencies without
<type>aar</type> (Maven then looks for a .jar that does not exist), some pin exact ranges
such as [2.4.1] (Maven then fails with "Could not resolve version conflict").
This script walks the POMs (fetching missing ones with `mvn dependency:get`, i.e. through
the ordinary client), picks the HIGHEST requested version of every module (as Gradle does,
POM <dependencyManagement> entries of a module count as constraints), reads each module's
packaging (aar/jar), and prints a flat <dependency> list: every entry has its real type
and an exclusion of everything (*:*), so Maven resolves nothing transitively.

Usage: resolve-android-deps.py --pom pom.xml
         reads the roots from the pom's line  <!-- BEGIN android-libs: g:a:v g:a:v ... -->
         and rewrites the block up to  <!-- END android-libs -->
       resolve-android-deps.py g:a:v [g:a:v ...]     (prints the block)
Run it when the library list changes; it is not part of the build.
"""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

M2 = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"


def pom_path(g, a, v, ext="pom"):
    return os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.{ext}")


def fetch(coords, ext="pom"):
    """Fetch files (POMs by default) of coords with the ordinary Maven client, in one mvn run."""
    coords = [c for c in coords if not os.path.exists(pom_path(*c, ext=ext))]
    if not coords:
        return
    with tempfile.TemporaryDirectory() as d:
        _fetch_in(d, coords, ext)


def _fetch_in(d, coords, ext):
    deps = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
        f"<type>{ext}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
        f"</exclusion></exclusions></dependency>" for g, a, v in coords)
    open(os.path.join(d, "pom.xml"), "w").write(
        '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
        '<groupId>tmp</groupId><artifactId>tmp</artifactId><version>1</version>'
        f'<dependencies>{deps}</dependencies></project>')
    subprocess.run(["mvn", "-B", "-q", "dependency:resolve"], cwd=d,
                   stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    for c in coords:
        if not os.path.exists(pom_path(*c, ext=ext)):
            # one by one, to see which one is missing
            subprocess.run(["mvn", "-B", "-q", "dependency:get", f"-Dartifact={c[0]}:{c[1]}:{c[2]}:{ext}",
                            "-Dtransitive=false"], stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
            if not os.path.exists(pom_path(*c, ext=ext)) and ext != "module":
                print(f"WARNING: no {ext} for {':'.join(c)}", file=sys.stderr)


def kmp_target(g, a, v):
    """A Kotlin-multiplatform root module publishes an empty jar; Gradle follows its .module file's
    'available-at' to the -jvm/-android artifact, Maven does not. Return that artifact, or None."""
    import json, zipfile
    jar = pom_path(g, a, v, "jar")
    if not os.path.exists(jar):
        return None
    names = zipfile.ZipFile(jar).namelist()
    if any(n.endswith(".class") for n in names) or not any("kotlin-project-structure-metadata" in n for n in names):
        return None
    fetch([(g, a, v)], "module")
    mod = pom_path(g, a, v, "module")
    if not os.path.exists(mod):
        return None
    for want in ("androidJvm", "jvm"):
        for var in json.load(open(mod)).get("variants", []):
            at = var.get("available-at")
            if at and var.get("attributes", {}).get("org.jetbrains.kotlin.platform.type") == want \
                    and var.get("attributes", {}).get("org.gradle.usage") == "java-runtime":
                return (at["group"], at["module"], at["version"])
    return None


_cache = {}


def load(g, a, v):
    """-> (packaging, props, deps[(g,a,v,type,scope,optional)], mgmt[(g,a,v)])"""
    key = (g, a, v)
    if key in _cache:
        return _cache[key]
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        fetch([key])
    root = ET.parse(p).getroot()
    t = lambda el, name: (el.find(NS + name).text.strip() if el is not None and el.find(NS + name) is not None and el.find(NS + name).text else None)
    props, mgmt_parent, deps_parent = {}, [], []
    parent = root.find(NS + "parent")
    if parent is not None:
        pg, pa, pv = t(parent, "groupId"), t(parent, "artifactId"), t(parent, "version")
        _, pprops, deps_parent, mgmt_parent = load(pg, pa, pv)
        props.update(pprops)
    pe = root.find(NS + "properties")
    if pe is not None:
        for c in pe:
            props[c.tag.replace(NS, "")] = (c.text or "").strip()
    props["project.version"] = v
    props["project.groupId"] = g
    def sub(s):
        for _ in range(5):  # nested ${a} -> ${b} -> value
            if not s or "${" not in s:
                break
            s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
        return s
    packaging = t(root, "packaging") or "jar"

    def read(sec):
        out = []
        if sec is None:
            return out
        for d in sec.findall(NS + "dependency"):
            out.append((sub(t(d, "groupId")), sub(t(d, "artifactId")), sub(t(d, "version")),
                        t(d, "type") or "jar", t(d, "scope") or "compile", (t(d, "optional") or "false") == "true"))
        return out
    dm = root.find(NS + "dependencyManagement")
    mgmt = mgmt_parent + read(dm.find(NS + "dependencies") if dm is not None else None)
    # BOM imports
    for m in list(mgmt):
        if m[4] == "import":
            mgmt += load(m[0], m[1], m[2])[3]
    deps = read(root.find(NS + "dependencies"))
    mver = {(m[0], m[1]): m[2] for m in mgmt if m[4] != "import"}
    deps = [(dg, da, dv or mver.get((dg, da)), dt, ds, do) for dg, da, dv, dt, ds, do in deps]
    res = (packaging, props, deps, [m for m in mgmt if m[4] != "import"])
    _cache[key] = res
    return res


def vkey(v):
    """Sort key close enough to Maven/Gradle ordering for AndroidX versions (1.1.0-alpha01 < -beta02 < -rc01 < 1.1.0)."""
    parts = re.split(r"[.\-]", v)
    out = []
    for p in parts:
        if p.isdigit():
            out.append((2, int(p), ""))
        else:
            q = {"alpha": -4, "beta": -3, "rc": -2, "snapshot": -5}
            m = re.match(r"([a-zA-Z]+)(\d*)", p)
            if m and m.group(1).lower() in q:
                out.append((0, q[m.group(1).lower()], int(m.group(2) or 0)))
            else:
                out.append((1, 0, p))
    return out


def pick(v):
    """'[1.2.3]' or '[1.2,2)' -> a concrete version (the exact one / the lower bound)."""
    v = v.strip()
    if v.startswith("["):
        return v.strip("[]()").split(",")[0].strip()
    return v


def resolve(roots):
    sel = {}          # (g,a) -> version
    for g, a, v in roots:
        sel[(g, a)] = v
    while True:
        requests = {}
        constraints = {}
        seen = set()
        stack = [(g, a) for g, a, _ in roots]
        # prefetch all POMs of current selection in one mvn call, and the jars (to spot KMP stubs)
        fetch([(g, a, sel[(g, a)]) for (g, a) in sel])
        fetch([(g, a, sel[(g, a)]) for (g, a) in sel if load(g, a, sel[(g, a)])[0] in ("jar", "bundle")], "jar")
        while stack:
            ga = stack.pop()
            if ga in seen:
                continue
            seen.add(ga)
            pk, _, deps, mgmt = load(ga[0], ga[1], sel[ga])
            kt = kmp_target(ga[0], ga[1], sel[ga]) if pk in ("jar", "bundle") else None
            if kt:
                deps = deps + [(kt[0], kt[1], kt[2], "jar", "compile", False)]
            for m in mgmt:
                constraints.setdefault((m[0], m[1]), set()).add(pick(m[2]))
            for dg, da, dv, dt, ds, do in deps:
                if ds not in ("compile", "runtime") or do or dv is None:
                    continue
                requests.setdefault((dg, da), set()).add(pick(dv))
                if (dg, da) not in sel:
                    sel[(dg, da)] = pick(dv)
                stack.append((dg, da))
        changed = False
        for ga in seen:
            cands = set(requests.get(ga, set())) | set(constraints.get(ga, set()))
            cands.add(sel[ga])
            best = max(cands, key=vkey)
            if best != sel[ga]:
                sel[ga] = best
                changed = True
        sel = {ga: v for ga, v in sel.items() if ga in seen}
        if not changed:
            return sel


def render(sel, indent="    "):
    lines = []
    for (g, a), v in sorted(sel.items()):
        pk = load(g, a, v)[0]
        if pk == "pom":   # e.g. a Kotlin-multiplatform root such as kotlinx-coroutines-core: no jar,
            continue      # its POM dependencies (the -jvm artifact) were followed already
        if pk not in ("aar", "jar", "bundle"):
            print(f"note: {g}:{a}:{v} has packaging {pk}", file=sys.stderr)
        lines.append(f"{indent}<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                     + ("<type>aar</type>" if pk == "aar" else "")
                     + "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
    return "\n".join(lines)


BEGIN = re.compile(r"^(\s*)<!-- BEGIN android-libs:([^>]*?)-->\s*$", re.M)
END = re.compile(r"^\s*<!-- END android-libs -->\s*$", re.M)


def main():
    args = sys.argv[1:]
    if args[:1] == ["--pom"]:
        # roots are read from, and the flat list is written into, the marked block of the pom:
        #   <!-- BEGIN android-libs: g:a:v g:a:v ... -->  ...generated...  <!-- END android-libs -->
        pom = args[1]
        text = open(pom, encoding="utf-8").read()
        b, e = BEGIN.search(text), END.search(text)
        roots = [tuple(x.split(":")[:3]) for x in b.group(2).split()]
        body = render(resolve(roots), b.group(1))
        text = text[:b.end()] + "\n" + body + "\n" + text[e.start():]
        open(pom, "w", encoding="utf-8").write(text)
        print(f"{pom}: {body.count('<dependency>')} dependencies from {len(roots)} roots", file=sys.stderr)
    else:
        print(render(resolve([tuple(a.split(":")[:3]) for a in args])))


if __name__ == "__main__":
    main()
