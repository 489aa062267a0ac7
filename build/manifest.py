#!/usr/bin/env python3
"""Registers every Activity, Service and BroadcastReceiver class of src/main/java and stubs/ in
src/main/AndroidManifest.xml, between the COMPONENTS markers (entries written by hand elsewhere in
the manifest, with their intent filters or authorities, are left alone and not repeated)."""
import os, re

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
BASES = {
    'activity': {'android.app.Activity', 'android.app.ListActivity', 'android.app.TabActivity',
                 'android.app.ExpandableListActivity', 'android.preference.PreferenceActivity',
                 'android.support.v4.app.FragmentActivity', 'android.support.v7.app.AppCompatActivity',
                 'android.support.v7.app.ActionBarActivity'},
    'service': {'android.app.Service', 'android.app.IntentService', 'android.app.job.JobService',
                'android.service.notification.NotificationListenerService',
                'android.accessibilityservice.AccessibilityService'},
    'receiver': {'android.content.BroadcastReceiver', 'android.appwidget.AppWidgetProvider'},
}
parent, abstract = {}, set()
for base, _, files in [w for d in ('src/main/java', 'stubs') for w in os.walk(d)]:
    for f in files:
        if not f.endswith('.java') or re.search(r'\.\d+\.java$', f):
            continue
        src = open(os.path.join(base, f), encoding='utf-8', errors='replace').read()
        src = re.sub(r'/\*.*?\*/|//[^\n]*', '', src, flags=re.S)
        pkg = re.search(r'^\s*package\s+([\w.]+)\s*;', src, re.M)
        pkg = pkg.group(1) if pkg else ''
        imports = {i.split('.')[-1]: i for i in re.findall(r'^\s*import\s+([\w.]+)\s*;', src, re.M)}
        m = re.search(r'^public\s+((?:abstract|final)\s+)*class\s+(\w+)(?:<[^{]*?>)?\s+extends\s+([\w.]+)', src, re.M)
        if not m or m.group(2) != f[:-5]:
            continue
        name = pkg + '.' + m.group(2)
        sup = m.group(3)
        if '.' not in sup:
            sup = imports.get(sup, pkg + '.' + sup if os.path.exists(os.path.join(base, sup + '.java'))
                              else 'android.app.' + sup if sup in ('Activity', 'Service', 'IntentService') else
                              'android.content.' + sup if sup in ('BroadcastReceiver',) else pkg + '.' + sup)
        parent[name] = sup
        if 'abstract' in (m.group(1) or ''):
            abstract.add(name)

def kind(name):
    seen = set()
    while name in parent and name not in seen:
        seen.add(name)
        name = parent[name]
        for k, b in BASES.items():
            if name in b:
                return k
    return None

manifest = open('src/main/AndroidManifest.xml').read()
start, end = '<!-- COMPONENTS (build/manifest.py) -->\n', '        <!-- END COMPONENTS -->'
head, rest = manifest.split(start)
_, tail = rest.split(end)
by_hand = set(re.findall(r'android:name="([\w.]+)"', head + tail))
lines = []
for name in sorted(parent):
    k = kind(name)
    if k and name not in abstract and name not in by_hand:
        lines.append(f'        <{k} android:name="{name}" />\n')
open('src/main/AndroidManifest.xml', 'w').write(head + start + ''.join(lines) + end + tail)
print(len(lines), 'components')
