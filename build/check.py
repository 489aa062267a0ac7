#!/usr/bin/env python3
"""A quick check for one piece of work while others edit the tree (no Maven, nothing shared written).

  python3 build/check.py [--all] [--test CLASS ...] FILE_OR_DIR_OR_PARTLIST ...

Makes R with aapt into a private folder (the last build's R if aapt fails), then compiles with
javac: the files that the last build compiled (those not on app/pom.xml's exclusion list), stubs/,
R, and the files named (a ../shared/parts/*.md list names its first-commit files). It prints the
errors in the named files, and a count of errors elsewhere. --all compiles every file of the tree
instead and drops the failing ones until the rest compiles (as the build's list is made), then
says which named files compiled. --closure compiles the named files with the whole tree as
source path (whether or not the rest compiles), so that it shows every error in the named files. --test runs the named JUnit test classes (from src/test/java)
under Robolectric on what compiled.
"""
import os, re, subprocess, sys, tempfile, glob

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
args = sys.argv[1:]
all_mode = '--all' in args
closure = '--closure' in args
args = [a for a in args if a not in ('--all', '--closure')]
tests = []
while '--test' in args:
    i = args.index('--test'); tests.append(args[i + 1]); del args[i:i + 2]

def java_files(d):
    out = []
    for base, _, files in os.walk(d):
        out += [os.path.join(base, f) for f in files if f.endswith('.java')]
    return sorted(out)

named = []
for a in args:
    if a.endswith('.md'):
        sec = open(a).read().split('## Files of the first commit')[1].split('## ')[0]
        named += ['src/main/java/' + m for m in re.findall(r'^- (\S+\.java)', sec, re.M)]
    elif os.path.isdir(a):
        named += java_files(a)
    else:
        named.append(os.path.relpath(a, root))
named = [n for n in named if os.path.exists(n)]

# class path: the app's test class path (cached; refreshed when libs/pom.xml changes)
cpfile = '/tmp/im-check-classpath.txt'
if not os.path.exists(cpfile) or os.path.getmtime(cpfile) < os.path.getmtime('libs/pom.xml'):
    subprocess.run(['mvn', '-q', '-o', '-pl', 'libs', 'install', '-DskipTests'], check=True,
                   stdout=subprocess.DEVNULL)
    subprocess.run(['mvn', '-q', '-o', '-pl', 'app', 'dependency:build-classpath', '-Dmdep.includeScope=test',
                    '-Dmdep.outputFile=' + cpfile + '.raw'], check=True, stdout=subprocess.DEVNULL)
    raw = open(cpfile + '.raw').read().strip().split(':')
    open(cpfile, 'w').write(':'.join(p for p in raw if not p.endswith('.aar')))
cp = open(cpfile).read().strip()

work = tempfile.mkdtemp(prefix='im-check-')
rdir = os.path.join(work, 'r')
r = subprocess.run(['bash', 'build/aapt.sh', root, 'libs/target/aar-res', os.path.join(work, 't')],
                   capture_output=True, text=True)
if r.returncode == 0:
    rdir = os.path.join(work, 't/generated-sources/r')
else:
    print('aapt failed (using the last build\'s R):\n' + r.stderr[-2000:])
    rdir = 'target/generated-sources/r'

pom = open('app/pom.xml').read()
excluded = {'src/main/java/' + e for e in re.findall(r'<exclude>([^<]+)</exclude>', pom)}
main = [f for f in java_files('src/main/java') if not re.search(r'\.\d+\.java$', f)]
extra = java_files('stubs') + java_files(rdir)
if all_mode:
    files = main
else:
    files = [f for f in main if f not in excluded or f in named]
    files += [n for n in named if n not in files]

def javac(files, out):
    lst = os.path.join(work, 'files')
    open(lst, 'w').write('\n'.join((named if closure else files + extra)))
    sp = ':'.join(['src/main/java', 'stubs', rdir]) if closure else os.path.join(work, 'empty')
    r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-proc:none', '-Xmaxerrs', '1000000',
                        '-d', out, '-cp', cp, '-sourcepath', sp, '@' + lst],
                       capture_output=True, text=True)
    return r.returncode, r.stderr

def errors_by_file(log):
    errs, cur = {}, None
    for line in log.splitlines():
        m = re.match(r'^(\S+\.java):\d+: error:', line)
        if m:
            cur = os.path.relpath(m.group(1), root); errs.setdefault(cur, []).append(line)
        elif re.match(r'^\S+\.java:\d+: warning:', line) or re.match(r'^\d+ (errors?|warnings?)$', line):
            cur = None
        elif cur:
            errs[cur].append(line)
    return errs

out = os.path.join(work, 'classes')
first = None
while True:
    rc, log = javac(files, out)
    errs = errors_by_file(log)
    if first is None:
        first = errs
    if not all_mode or not errs:
        break
    bad = set(errs)
    if bad - set(main):
        break
    files = [f for f in files if f not in bad]

shown = 0
for f in named:
    for line in first.get(f, []):
        print(line); shown += 1
others = {f: e for f, e in first.items() if f not in named}
print(f'-- errors in the named files: {sum(len([l for l in first.get(f, []) if ": error:" in l]) for f in named)};'
      f' in {len(others)} other files: {sum(len([l for l in e if ": error:" in l]) for e in others.values())}')
if others and not all_mode:
    for f in sorted(others)[:15]:
        print('   ', f, others[f][0].split('error:')[1].strip()[:120])
if all_mode:
    ok = [f for f in named if f in files and not errs.get(f)]
    print(f'-- named files that compile: {len(ok)} of {len(named)}')
if tests and rc == 0:
    tout = os.path.join(work, 'test-classes')
    tfiles = java_files('src/test/java')
    while True:  # tests of others that need what doesn't compile here are dropped
        open(os.path.join(work, 'tfiles'), 'w').write('\n'.join(tfiles))
        r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-proc:none', '-d', tout, '-cp', out + ':' + cp,
                            '@' + os.path.join(work, 'tfiles')], capture_output=True, text=True)
        bad = {os.path.relpath(m, root) for m in re.findall(r'^(\S+\.java):\d+: error:', r.stderr, re.M)}
        wanted = {t for t in tfiles if any(t.endswith('/' + n.replace('.', '/') + '.java') for n in tests)}
        if r.returncode == 0 or not bad or bad & wanted:
            break
        tfiles = [t for t in tfiles if t not in bad]
    if r.returncode:
        print(r.stderr[-5000:]); sys.exit(1)
    subprocess.run(['cp', '-r'] + glob.glob('src/test/resources/*') + [tout])
    subprocess.run(['cp', '-r'] + glob.glob('src/main/resources/*') + [out]) if glob.glob('src/main/resources/*') else None
    os.makedirs(os.path.join(tout, 'com/android/tools'), exist_ok=True)
    apk = os.path.join(work, 't/resources.ap_') if rdir != 'target/generated-sources/r' else os.path.abspath('target/resources.ap_')
    open(os.path.join(tout, 'com/android/tools/test_config.properties'), 'w').write(
        f'android_resource_apk={apk}\nandroid_merged_manifest={root}/src/main/AndroidManifest.xml\n'
        'android_custom_package=com.syvevel.im\n')
    # as app/pom.xml's surefire argLine: the stand-in's TLS key store, and the JVM's trust store
    # given at start (the app's start-up fixes Conscrypt's default trust manager before any test runs)
    r = subprocess.run(['java', '-Drobolectric.usePreinstrumentedJars=false',
                        f'-Djava.library.path={root}/target/native', f'-Dstandin.keyStore={root}/target/standin.p12',
                        f'-Djavax.net.ssl.trustStore={root}/target/standin-trust.p12',
                        '-Djavax.net.ssl.trustStorePassword=standin-test', '-cp', f'{tout}:{out}:{cp}',
                        'org.junit.runner.JUnitCore'] + tests)
    sys.exit(r.returncode)
elif tests:
    print('-- not run: the compile failed')
sys.exit(1 if any(first.get(f) for f in named) else 0)
