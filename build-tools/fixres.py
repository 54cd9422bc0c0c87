#!/usr/bin/env python3
"""Make AAR resources (written for aapt2) acceptable to aapt v1, in place.
 - <id name="x"/>              -> <item type="id" name="x"/>
 - duplicate <attr> inside one <declare-styleable> -> keep first
 - <attr format=.. name="android:x"/> inside <declare-styleable> -> drop format
 - 'android.support.v7.widget.Toolbar' etc. in layouts -> androidx names (see jetify.py MAP)
 - layouts: "@id/x" -> "@+id/x" (aapt v1 rejects forward references to ids declared later)
 - <attr name="android:X"/> in a declare-styleable where X is newer than the framework-res we link
   against (e.g. android:lStar, API 31) -> private attr compat_android_X (genr.py aliases the
   R.styleable.*_android_X index to it, so library code reading it just sees "no value")
 - resource dirs qualified -v30 and up are deleted (they reference API 30+ framework resources)
usage: fixres.py <res-dir>...   (idempotent; writes a .fixed marker)"""
import os, re, sys
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from jetify import MAP

ID_RE = re.compile(r'<id\s+name="([^"]+)"\s*/>')
def dedupe_styleables(s):
    def fix(m):
        body, seen, out = m.group(2), set(), []
        for part in re.split(r'(<attr\b[^>]*?(?:/>|>.*?</attr>))', body, flags=re.S):
            mm = re.match(r'<attr\b[^>]*\bname="([^"]+)"', part)
            if mm:
                if mm.group(1) in seen:
                    continue
                seen.add(mm.group(1))
            out.append(part)
        body = ''.join(out)
        # framework attrs must not be re-declared with a format (aapt v1: 'has already been defined')
        body = re.sub(r'<attr\b([^>]*?)\s+format="[^"]*"([^>]*?\bname="android:[^"]+"[^>]*?)/>', r'<attr\1\2/>', body)
        body = re.sub(r'<attr\b([^>]*?\bname="android:[^"]+"[^>]*?)\s+format="[^"]*"([^>]*?)/>', r'<attr\1\2/>', body)
        return m.group(1) + body + m.group(3)
    return re.sub(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', fix, s, flags=re.S)

FW_ATTRS = set(open(os.environ['FWATTRS']).read().split())
def newer_android_attrs(s):
    added = set()
    def fix(m):
        name = m.group(1)
        if name in FW_ATTRS:
            return m.group(0)
        added.add(name)
        return f'<attr name="compat_android_{name}"/>'
    s = re.sub(r'<attr\s+name="android:([A-Za-z0-9_]+)"\s*/>', fix, s)
    if added:
        defs = ''.join(f'<attr name="compat_android_{n}" format="float|integer|boolean|color|dimension|reference|string"/>' for n in sorted(added))
        s = s.replace('</resources>', defs + '</resources>', 1)
    return s

DOTMAP = {k.replace('/', '.'): v.replace('/', '.') for k, v in MAP.items()}
for res in sys.argv[1:]:
    marker = os.path.normpath(res) + '.fixed'
    if os.path.exists(marker):
        continue
    import shutil
    for q in os.listdir(res):
        m = re.search(r'-v(\d+)(?:-|$)', q)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, q))
    for dp, _, fs in os.walk(res):
        for f in fs:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(dp, f)
            s = o = open(p, encoding='utf-8').read()
            if os.path.basename(dp).startswith('values'):
                s = ID_RE.sub(r'<item type="id" name="\1"/>', s)
                s = dedupe_styleables(s)
                s = newer_android_attrs(s)
            if os.path.basename(dp).startswith('layout'):
                s = re.sub(r'"@id/', '"@+id/', s)
            if 'android.support.' in s:
                for k, v in DOTMAP.items():
                    s = s.replace(k, v)
            if s != o:
                open(p, 'w', encoding='utf-8').write(s)
    open(marker, 'w').close()
