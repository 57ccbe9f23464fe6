#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins each resource that the app's res defines, or that
the code reads through a constant class (app/resources, app/resources2, app/res, attrs, resources),
to the number written in that class, so that the code's constants and aapt's R agree.

A name is pinned only where it exists: in src/main/res, or in the libraries' resources as listed by
the last build's target/android/R.txt. Run it after adding resources, then build again:
    python3 tools/pin-resources.py && mvn -B test
Not part of the build.
"""
import os, re, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
JAVA = os.path.join(ROOT, 'src/main/java')
RES = os.path.join(ROOT, 'src/main/res')
TABLES = {  # constant class (path under src/main/java) -> resource type
    'app/resources/ViewIds': 'id', 'app/resources2/ViewIds': 'id',
    'app/resources/StringResources': 'string', 'app/resources2/StringIds': 'string',
    'app/resources/ColorRes': 'color', 'app/resources2/ColorResources': 'color',
    'app/resources/DrawableIds': 'drawable', 'app/resources2/DrawableRes': 'drawable',
    'attrs/AttrIds': 'attr', 'app/res/AttrIds': 'attr', 'resources/StyleAttrs': 'attr',
    'resources/DimenValues': 'dimen', 'app/res/StyleIds': 'style',
}
VALUE = re.compile(r'^\s*(?:public\s+static\s+final\s+int\s+)?(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', re.M)


def tables():
    values, classes = {}, {}
    for path, rtype in TABLES.items():
        with open(os.path.join(JAVA, path + '.java')) as f:
            for name, v in VALUE.findall(f.read()):
                values.setdefault(rtype, {})[name] = int(v, 0)
        classes[path.replace('/', '.')] = rtype
    return values, classes


def used_in_code(classes):
    """(type, name) read as Class.name in a file that imports or shares the class's package."""
    used = set()
    for d, _, files in os.walk(JAVA):
        for fn in files:
            if not fn.endswith('.java'):
                continue
            src = open(os.path.join(d, fn), encoding='utf-8', errors='replace').read()
            pkg = os.path.relpath(d, JAVA).replace(os.sep, '.')
            for cls, rtype in classes.items():
                simple = cls.rsplit('.', 1)[1]
                if ('import ' + cls + ';') in src or cls.rsplit('.', 1)[0] == pkg:
                    for name in re.findall(r'\b' + simple + r'\.(\w+)', src):
                        used.add((rtype, name))
    return used


def defined():
    """(type, name) defined by the app's res, and by the libraries' res per the last R.txt."""
    found = set()
    for d, _, files in os.walk(RES):
        folder = os.path.basename(d).split('-')[0]
        for fn in files:
            text = open(os.path.join(d, fn), encoding='utf-8', errors='replace').read() if fn.endswith('.xml') else ''
            if folder == 'values':
                if fn == 'public.xml':
                    continue
                for tag, name in re.findall(r'<(string|color|dimen|style|attr|bool|integer|item type="id")\s[^>]*?name="([^"]+)"', text):
                    found.add(('id' if tag.startswith('item') else tag, name.replace('.', '_')))
            else:
                found.add((folder, fn.split('.')[0]))
            found.update(('id', n) for n in re.findall(r'@\+id/(\w+)', text))
    rtxt = os.path.join(ROOT, 'target/android/R.txt')
    lib = set()
    if os.path.exists(rtxt):
        for line in open(rtxt):
            parts = line.split()
            if len(parts) >= 3 and parts[1] != 'styleable':
                lib.add((parts[1], parts[2]))
    return found, lib


def main():
    values, classes = tables()
    app, lib = defined()
    used = used_in_code(classes)
    pins = sorted((rtype, name, v) for rtype, names in values.items() for name, v in names.items()
                  if (rtype, name) in app or ((rtype, name) in used and (rtype, name) in lib))
    out = ['<?xml version="1.0" encoding="utf-8"?>',
           '<!-- Made by tools/pin-resources.py: the numbers of the constant classes in src/main/java. -->',
           '<resources>']
    # aapt v1 reads public.xml before the layouts' @+id: each pinned id is declared here too
    out += ['    <item type="id" name="%s" />' % name for rtype, name, v in pins if rtype == 'id']
    out += ['    <public type="%s" name="%s" id="0x%08x" />' % p for p in pins]
    out.append('</resources>')
    with open(os.path.join(RES, 'values/public.xml'), 'w') as f:
        f.write('\n'.join(out) + '\n')
    print('%d pins' % len(pins), file=sys.stderr)


if __name__ == '__main__':
    main()
