#!/usr/bin/env python3
"""Usage: python3 .ci/radd.py TYPE NAME [NAME ...]
Adds R.TYPE.NAME fields to src/main/java/com/valvidor/tangguoyun/R.java (under a lock), each with the next
free value of that type, skips names already there, prints the values, then rewrites public.xml."""
import fcntl, re, sys, subprocess, os
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
P = 'src/main/java/com/valvidor/tangguoyun/R.java'
typ, names = sys.argv[1], sys.argv[2:]
SKIP = set([0x7f020193] + list(range(0x7f0201e4, 0x7f0201f0)))
with open('/tmp/radd.lock', 'w') as lk:
    fcntl.flock(lk, fcntl.LOCK_EX)
    s = open(P, encoding='utf-8').read()
    i = s.index('public static final class %s {' % typ)
    j = s.index('\n    }', i)
    block = s[i:j]
    have = dict(re.findall(r'int (\w+) = (0x[0-9a-fA-F]+|\d+);', block))
    vals = [int(v, 0) for v in have.values()]
    dec = all(not v.startswith('0x') for v in have.values()) if have else False
    nxt = max(vals) + 1
    add = ''
    for n in names:
        if n in have:
            print('%s.%s exists = %s' % (typ, n, have[n])); continue
        while nxt in SKIP: nxt += 1
        add += '\n        public static final int %s = %s;' % (n, str(nxt) if dec else '0x%08x' % nxt)
        print('%s.%s = 0x%08x' % (typ, n, nxt)); have[n] = str(nxt); nxt += 1
    s = s[:j] + add + s[j:]
    open(P, 'w', encoding='utf-8').write(s)
    subprocess.run(['python3', '.ci/pubgen.py'])
