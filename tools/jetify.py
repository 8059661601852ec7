#!/usr/bin/env python3
"""Minimal 'Jetifier' for class files: rewrites android.support class names to their androidx
(and material) names inside the constant pool of every .class under the given directory that
mentions one of the old support-library packages in MAP. Only Utf8 constants change, so no other offsets move.
Usage: jetify.py target/classes   (prints each rewritten file; warns on unmapped names)."""
import os, re, struct, sys

MAP = [  # longest prefixes first
    ('android/support/v4/view/animation/', 'androidx/interpolator/view/animation/'),
    ('android/support/design/widget/AppBarLayout', 'com/google/android/material/appbar/AppBarLayout'),
    ('android/support/design/widget/CoordinatorLayout', 'androidx/coordinatorlayout/widget/CoordinatorLayout'),
    ('android/support/v4/view/ViewPager', 'androidx/viewpager/widget/ViewPager'),
    ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
    ('android/support/v4/widget/NestedScrollView', 'androidx/core/widget/NestedScrollView'),
    ('android/support/v4/content/', 'androidx/core/content/'),
    ('android/support/v4/graphics/', 'androidx/core/graphics/'),
    ('android/support/v4/view/', 'androidx/core/view/'),
    ('android/support/annotation/', 'androidx/annotation/'),
]
# names that androidx itself still uses (androidx.core, media): leave alone
KEEP = ('android/support/v4/app/INotificationSideChannel', 'android/support/v4/app/RemoteActionCompatParcelizer',
        'android/support/v4/os/', 'android/support/v4/media/')
pat = re.compile(r'android/support/[A-Za-z0-9_/$]*')

def fix(s):
    def one(m):
        n = m.group(0)
        for a, b in MAP:
            if n.startswith(a): return b + n[len(a):]
        if not n.startswith(KEEP): print('jetify: WARNING unmapped', n, file=sys.stderr)
        return n
    return pat.sub(one, s)

def rewrite(data):
    out = bytearray(data[:10]); n = struct.unpack('>H', data[8:10])[0]; i = 10; k = 1
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while k < n:
        tag = data[i]
        if tag == 1:
            ln = struct.unpack('>H', data[i+1:i+3])[0]
            s = data[i+3:i+3+ln].decode('utf-8', 'surrogatepass')
            b = fix(s).encode('utf-8', 'surrogatepass') if 'android/support/' in s else data[i+3:i+3+ln]
            out += bytes([1]) + struct.pack('>H', len(b)) + b; i += 3 + ln
        else:
            sz = sizes[tag]; out += data[i:i+1+sz]; i += 1 + sz
        k += 2 if tag in (5, 6) else 1
    return bytes(out + data[i:])

for root, _, files in os.walk(sys.argv[1]):
    for f in files:
        if not f.endswith('.class'): continue
        p = os.path.join(root, f); d = open(p, 'rb').read()
        if any(a.encode() in d for a, _ in MAP):
            open(p, 'wb').write(rewrite(d)); print('jetified', os.path.relpath(p, sys.argv[1]))
