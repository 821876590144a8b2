#!/usr/bin/env python3
"""Writes public.xml (and ids.xml) so that aapt gives each resource in res/ the number
that the hand-written R.java files give it.  Usage: public_xml.py PROJECT_DIR OUT_VALUES_DIR"""
import os, re, sys
import xml.etree.ElementTree as ET

base, out = sys.argv[1], sys.argv[2]
r_files = ["src/main/java/com/rentano/xiaomaolv/R.java", "src/main/java/com/talrinor/cyclebanner/R.java"]
ids = {}  # (type, name) -> value
for rf in r_files:
    kind = None
    for line in open(os.path.join(base, rf), encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.search(r"static final int (\w+) = (-?\d+);", line)
        if m and kind != "styleable":
            key = (kind, m.group(1))
            value = int(m.group(2))
            if ids.setdefault(key, value) != value:
                sys.exit("R.java files disagree on %s/%s" % key)

present = set()
dotted = {}  # style names keep their dots in res/, R.java writes them with underscores
res = os.path.join(base, "res")
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    for f in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, f)
        if kind != "values":
            present.add((kind, f.split(".")[0]))
            continue
        for el in ET.parse(path).getroot().iter():
            name = el.get("name")
            if name is None:
                continue
            tag = el.tag
            if tag == "item" and el.get("type"):
                tag = el.get("type")
            if tag in ("string", "color", "dimen", "style", "attr", "drawable", "id", "bool", "integer"):
                present.add((tag, name.replace(".", "_")))
                dotted[(tag, name.replace(".", "_"))] = name

with open(os.path.join(out, "public.xml"), "w", encoding="utf-8") as p, \
        open(os.path.join(out, "ids.xml"), "w", encoding="utf-8") as d:
    p.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    d.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for (kind, name), value in sorted(ids.items(), key=lambda kv: kv[1]):
        if kind == "id":
            d.write('  <item type="id" name="%s"/>\n' % name)
        elif (kind, name) not in present:
            continue
        name = dotted.get((kind, name), name)
        p.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, value))
    p.write("</resources>\n")
    d.write("</resources>\n")
