#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: each name of com.jh.common.test.R that has a resource in src/main/res
is pinned to its number there (ids defined there too, as aapt wants), so that the R made by aapt agrees with the first commit's fixed ids.
Run from the project's root after adding or removing resources: python3 .ci/public_xml.py"""
import glob, os, re

fixed = {}
kind = None
for line in open('src/main/java/com/jh/common/test/R.java', encoding='utf-8'):
	m = re.search(r'class (\w+)', line)
	if m:
		kind = m.group(1)
	m = re.search(r'int (\w+) = (-?\d+);', line)
	if m and kind:
		fixed[(kind, m.group(1))] = int(m.group(2)) & 0xffffffff

have = {}
declared = set()  # ids that a values file declares already
for path in glob.glob('src/main/res/*/*'):
	folder = os.path.basename(os.path.dirname(path)).split('-')[0]
	name = os.path.splitext(os.path.basename(path))[0]
	if folder == 'values':
		if path.endswith('public.xml'):
			continue
		text = open(path, encoding='utf-8').read()
		for tag, n in re.findall(r'<(\w+(?:-array)?)\s+name="([\w.]+)"', text):
			have[('array' if tag.endswith('-array') else tag, n.replace('.', '_'))] = n
		for t, n in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text):
			have[(t, n)] = n
			declared.add((t, n))
		for n, t in re.findall(r'<item\s+name="(\w+)"\s+type="(\w+)"', text):
			have[(t, n)] = n
			declared.add((t, n))
	else:
		have[(folder, name)] = name
		if folder == 'layout':
			for n in re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()):
				have[('id', n)] = n

with open('src/main/res/values/public.xml', 'w', encoding='utf-8') as out:
	out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- made by .ci/public_xml.py: the fixed ids of com.jh.common.test.R -->\n<resources>\n')
	for (t, n), v in sorted(fixed.items(), key=lambda e: e[1]):
		if (t, n) in have:
			if t == 'id' and (t, n) not in declared:
				out.write('\t<item type="id" name="%s" />\n' % n)
			out.write('\t<public type="%s" name="%s" id="0x%08x" />\n' % (t, have[(t, n)], v))
	out.write('</resources>\n')
