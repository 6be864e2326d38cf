#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource under src/main/res (and every id of R)
at the value that com/valvidor/tangguoyun/R.java gives it. Run from the project root after adding
resources; a resource that R lacks is reported and left unpinned (give it an R field first)."""
import os, re, sys
RES = 'src/main/res'
R = open('src/main/java/com/valvidor/tangguoyun/R.java', encoding='utf-8').read()
rv = {}
for m in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', R, re.S):
    for f in re.finditer(r'int (\w+) = (0x[0-9a-fA-F]+|\d+);', m.group(2)):
        rv[(m.group(1), f.group(1))] = int(f.group(2), 0)
found = set()
for d in sorted(os.listdir(RES)):
    typ = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(RES, d))):
        p = os.path.join(RES, d, f)
        if f == 'public.xml':
            continue
        if typ != 'values':
            found.add((typ, f.split('.')[0]))
        if f.endswith('.xml'):
            s = open(p, encoding='utf-8').read()
            if typ == 'values':
                s2 = re.sub(r'<declare-styleable.*?</declare-styleable>', '', s, flags=re.S)
                for t, n in re.findall(r'<(string|color|dimen|style|bool|integer|plurals|drawable)\s+name="([\w.]+)"', s2):
                    found.add((t, n.replace('.', '_')))
                for n in re.findall(r'<(?:string-array|integer-array|array)\s+name="(\w+)"', s2):
                    found.add(('array', n))
                for n in re.findall(r'<attr\s+name="(\w+)"\s+format', s):
                    found.add(('attr', n))
                for t, n in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', s2):
                    found.add((t, n))
for (t, n), v in rv.items():
    if t == 'id':
        found.add(('id', n))
lines, bad = [], []
for t, n in sorted(found, key=lambda x: (x[0], rv.get(x, 0), x[1])):
    if (t, n) not in rv:
        bad.append('%s/%s' % (t, n))
        continue
    if t == 'id':
        lines.append('    <item type="id" name="%s"/>' % n)
    lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (t, n, rv[(t, n)]))
open(os.path.join(RES, 'values', 'public.xml'), 'w').write(
    '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(lines) + '\n</resources>\n')
if bad:
    print('not in R (unpinned):', ' '.join(bad))
    sys.exit(1)
