#!/usr/bin/env python3
"""Compute the closure of Android (AAR-world) dependencies from POMs in ~/.m2, Gradle-style
(highest version wins) except for pinned versions, and print Maven <dependency> entries with
<type>aar</type> where the POM's packaging is aar and a wildcard exclusion, so Maven itself
never follows the (often untyped) transitive declarations of these POMs.
Usage: aar_closure.py roots.txt   (lines: group:artifact:version | pin group:artifact:version |
       map group:artifact group:artifact-jvm)
Missing POMs are downloaded with `mvn dependency:get` (ordinary Maven client)."""
import os, re, subprocess, sys
from collections import deque

M2 = os.path.expanduser('~/.m2/repository')
ANDROID = ('androidx.', 'com.google.android.', 'com.google.firebase', 'io.insert-koin',
           'com.android.', 'android.arch.', 'com.github.bumptech.glide', 'com.airbnb.android',
           'com.jakewharton.timber', 'io.reactivex.rxjava2:rxandroid', 'io.reactivex:rxandroid',
           'pub.devrel', 'com.makeramen', 'com.github.castorflex', 'org.adw.library',
           'com.segment.analytics.android', 'com.airbnb:deeplinkdispatch', 'com.datadoghq:dd-sdk-android', 'com.urbanairship')
MANAGED_ELSEWHERE = ('org.jetbrains.kotlin:', 'org.jetbrains.kotlinx:kotlinx-coroutines')

def is_android(ga):
    return ga.startswith(ANDROID)

def vkey(v):
    parts = re.split(r'[.\-]', v)
    key = []
    for p in parts:
        if p.isdigit():
            key.append((2, int(p), ''))
        else:
            m = re.match(r'([a-zA-Z]+)(\d*)', p)
            q = {'alpha': 0, 'beta': 1, 'rc': 1.5}.get(m.group(1).lower() if m else p, 1.8)
            key.append((0, q, p))
    return key + [(1, 0, '')]

def pom_path(g, a, v):
    return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"

def fetch(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        subprocess.run(['mvn', '-q', 'dependency:get', f'-Dartifact={g}:{a}:{v}:pom',
                        '-Dtransitive=false'], stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    return open(p).read() if os.path.exists(p) else None

def deps_of(g, a, v):
    t = fetch(g, a, v)
    if t is None:
        return None, []
    t = re.sub(r'<!--.*?-->', '', t, flags=re.S)
    packaging = (re.search(r'<packaging>(.*?)</packaging>', t) or [None, 'jar'])[1]
    t = re.sub(r'<dependencyManagement>.*?</dependencyManagement>', '', t, flags=re.S)
    out = []
    for m in re.finditer(r'<dependency>(.*?)</dependency>', t, re.S):
        d = m.group(1)
        get = lambda k: (re.search(f'<{k}>(.*?)</{k}>', d) or [None, ''])[1].strip()
        if get('scope') in ('test', 'provided', 'system') or get('optional') == 'true':
            continue
        dv = get('version').strip('[]()').split(',')[0]
        dv = dv.replace('${project.version}', v)
        out.append((get('groupId'), get('artifactId'), dv))
    return packaging, out

def main():
    roots, pins, maps = [], {}, {}
    for line in open(sys.argv[1]):
        line = line.split('#')[0].strip()
        if not line:
            continue
        if line.startswith('map '):
            src, dst = line[4:].split(); maps[src] = dst; continue
        if line.startswith('pin '):
            g, a, v = line[4:].split(':'); pins[f'{g}:{a}'] = v
        else:
            roots.append(tuple(line.split(':')))
    chosen, packaging, external, wanted_by = {}, {}, {}, {}
    q = deque(roots)
    for g, a, v in roots:
        wanted_by.setdefault(f'{g}:{a}', set()).add(f'(root):{v}')
    while q:
        g, a, v = q.popleft()
        ga = f'{g}:{a}'
        v = pins.get(ga, v)
        if ga in chosen and vkey(chosen[ga]) >= vkey(v):
            continue
        chosen[ga] = v
        pk, deps = deps_of(g, a, v)
        if pk is None:
            print(f'<!-- MISSING POM {ga}:{v} -->'); continue
        packaging[ga] = pk
        for dg, da, dv in deps:
            dga = f'{dg}:{da}'
            if dga in maps:  # Kotlin-multiplatform root whose POM carries no JVM classes
                dga = maps[dga]; dg, da = dga.split(':')
            wanted_by.setdefault(dga, set()).add(f'{ga}:{v}->{dv}')
            if is_android(dga):
                q.append((dg, da, dv))
            elif not dga.startswith(MANAGED_ELSEWHERE):
                if dga not in external or vkey(dv) > vkey(external[dga]):
                    external[dga] = dv
    for ga in sorted(chosen):
        g, a = ga.split(':')
        typ = '<type>aar</type>' if packaging.get(ga) == 'aar' else ''
        want = sorted(wanted_by.get(ga, []))
        hi = max((w.split('->')[-1] for w in want if '->' in w), key=vkey, default=chosen[ga])
        note = f'  <!-- pinned; highest asked: {hi} -->' if ga in pins and vkey(hi) > vkey(chosen[ga]) else ''
        print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{chosen[ga]}</version>{typ}<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>{note}')
    for ga in sorted(external):
        g, a = ga.split(':')
        excl = ('<exclusions><exclusion><groupId>org.jetbrains.kotlin</groupId>'
                '<artifactId>kotlin-stdlib-common</artifactId></exclusion></exclusions>'
                if g.startswith('org.jetbrains.kotlinx') else '')
        print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{external[ga]}</version>{excl}</dependency>  <!-- external jar, transitive kept -->')

if __name__ == '__main__':
    main()
