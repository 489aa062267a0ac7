#!/usr/bin/env python3
"""Finds which first-commit files compile now and writes the rest as app/pom.xml's exclusion list.

Compiles every file of src/main/java (pieces named A.2.java stay out) with stubs/ and R, drops each
file javac reports an error in, and again, until what is left compiles. Needs a classpath file
(build/excludes.py CLASSPATH_FILE R_DIR).
"""
import os, re, subprocess, sys, tempfile

cp = open(sys.argv[1]).read().strip()
rdir = sys.argv[2]
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)

def sources(d):
    out = []
    for base, _, files in os.walk(d):
        out += [os.path.join(base, f) for f in files if f.endswith('.java')]
    return sorted(out)

main = sources('src/main/java')
pieces = [f for f in main if re.search(r'\.\d+\.java$', f)]
left = [f for f in main if f not in pieces]
extra = sources('stubs') + sources(rdir)
excluded = set(pieces)
work = tempfile.mkdtemp()

def javac(files, classpath, out):
    with open(os.path.join(work, 'files'), 'w') as fl:
        fl.write('\n'.join(files))
    return subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-proc:none', '-Xmaxerrs', '1000000',
                           '-d', out, '-cp', classpath, '-sourcepath', work,
                           '@' + os.path.join(work, 'files')], capture_output=True, text=True)

while True:
    r = javac(left + extra, cp, os.path.join(work, 'c'))
    bad = set()
    for line in r.stdout.splitlines() + r.stderr.splitlines():
        m = re.match(r'^(\S+\.java):\d+: error:', line)
        if m:
            bad.add(os.path.relpath(m.group(1), root))
    bad_main = {b for b in bad if b.startswith('src/main/java/')}
    if bad - bad_main:
        print('errors outside src/main/java:', sorted(bad - bad_main)[:20], file=sys.stderr)
        sys.exit(1)
    print(f'{len(left)} files, {len(bad_main)} with errors', file=sys.stderr)
    if not bad_main:
        if r.returncode != 0:
            print(r.stderr[-3000:], file=sys.stderr)
            sys.exit(1)
        break
    excluded |= bad_main
    left = [f for f in left if f not in bad_main]

# the tests that compile against what compiled
tests = sources('src/test/java')
bad_tests = set()
while tests:
    r = javac(tests, os.path.join(work, 'c') + ':' + cp, os.path.join(work, 't'))
    bad = {os.path.relpath(m, root) for m in re.findall(r'^(\S+\.java):\d+: error:', r.stderr, re.M)}
    if not bad:
        break
    bad_tests |= bad
    tests = [t for t in tests if t not in bad]

pom = 'app/pom.xml'
s = open(pom).read()
for marker, close, files, prefix in (('<!-- EXCLUDES:', '          </excludes>', excluded, 'src/main/java/'),
                                     ('<!-- TEST EXCLUDES:', '          </testExcludes>', bad_tests, 'src/test/java/')):
    start = s.index('\n', s.index(marker)) + 1
    end = s.index(close)
    tag = 'testExclude' if 'TEST' in marker else 'exclude'
    lines = ''.join(f'            <{tag}>{f[len(prefix):]}</{tag}>\n' for f in sorted(files))
    s = s[:start] + lines + s[end:]
open(pom, 'w').write(s)
if bad_tests:
    print('tests left out (they need what does not compile yet):', ' '.join(sorted(bad_tests)), file=sys.stderr)
print(f'excluded: {len(excluded)} of {len(main)} files ({len(pieces)} pieces)', file=sys.stderr)
