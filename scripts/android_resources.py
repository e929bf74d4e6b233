#!/usr/bin/env python3
"""Build step run by Maven in `initialize`: unpacks the AARs that maven-dependency-plugin copied to
target/aars (their classes into target/classes, their res into target/aar-res), links the app's and the
libraries' resources with Debian's aapt v1 against framework-res.apk into target/resources.ap_, writes R
for the app and for each library package, and the test config Robolectric reads."""
import os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1])
target = os.path.abspath(sys.argv[2])
aars = os.path.join(target, 'aars')
classes = os.path.join(target, 'classes')
res_out = os.path.join(target, 'aar-res')
r_dir = os.path.join(target, 'generated-sources', 'r')
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
app_res = os.path.join(base, 'src', 'main', 'res')
framework = '/usr/share/android-framework-res/framework-res.apk'
app_package = 'com.daldario.stressdiary'
# its res clashes with androidx core's; only its classes are needed (hellocharts' android.support.v4)
no_res = ('support-compat',)

def rewrite(path, values):
    """aapt v1 takes library res only after these rewrites."""
    text = open(path, encoding='utf-8').read()
    if values:
        text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr\s[^>]*name="android:[^>]*>',
                      lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
    else:
        text = text.replace('"@id/', '"@+id/')
    open(path, 'w', encoding='utf-8').write(text)

def unpack():
    shutil.rmtree(res_out, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    libs = []
    for name in sorted(os.listdir(aars)):
        if not name.endswith('.aar'):
            continue
        stem = name[:-4]
        with zipfile.ZipFile(os.path.join(aars, name)) as aar:
            jars = [n for n in aar.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
            for j in jars:
                tmp = os.path.join(target, 'aar-jar.tmp')
                with open(tmp, 'wb') as f:
                    f.write(aar.read(j))
                with zipfile.ZipFile(tmp) as jar:
                    for entry in jar.namelist():
                        # META-INF/*.kotlin_module lets Kotlin find the libraries' top-level functions
                        if not entry.endswith('/') and entry != 'META-INF/MANIFEST.MF':
                            jar.extract(entry, classes)
                os.remove(tmp)
            package = re.search(r'package="([^"]+)"', aar.read('AndroidManifest.xml').decode('utf-8')).group(1)
            r_txt = aar.read('R.txt').decode('utf-8') if 'R.txt' in aar.namelist() else ''
            res = [n for n in aar.namelist() if n.startswith('res/') and not n.endswith('/')]
            if res and not stem.startswith(no_res):
                out = os.path.join(res_out, stem)
                for n in res:
                    aar.extract(n, out)
                    if n.endswith('.xml'):
                        rewrite(os.path.join(out, n), n.split('/')[1].startswith('values'))
                libs.append((package, r_txt, os.path.join(out, 'res')))
            elif r_txt:
                libs.append((package, r_txt, None))
    return libs

def link(libs):
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
           '-S', app_res]
    for _, _, res in libs:
        if res:
            cmd += ['-S', res]
    cmd += ['-I', framework, '-J', r_dir, '--output-text-symbols', target,
            '-F', os.path.join(target, 'resources.ap_')]
    subprocess.run(cmd, check=True)

def library_r(libs):
    """Each library's R, from its R.txt, with the values the app's link gave."""
    values = {}
    for line in open(os.path.join(target, 'R.txt'), encoding='utf-8'):
        kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
        values[(rtype, name)] = (kind, value)
    lines_of = {}
    for package, r_txt, _ in libs:
        if package != app_package:
            for l in r_txt.splitlines():
                if l.strip():
                    lines_of.setdefault(package, {})[tuple(l.split(' ', 3)[1:3])] = l
    for package, r_lines in lines_of.items():
        types = {}
        for line in r_lines.values():
            kind, rtype, name, value = line.split(' ', 3)
            kind, value = values.get((rtype, name), (kind, value if kind == 'int[]' else '0'))
            if kind == 'int[]':
                types.setdefault(rtype, []).append(f'public static final int[] {name} = {value};')
            else:
                types.setdefault(rtype, []).append(f'public static int {name} = {value};')
        out = os.path.join(r_dir, *package.split('.'))
        os.makedirs(out, exist_ok=True)
        with open(os.path.join(out, 'R.java'), 'w', encoding='utf-8') as f:
            f.write(f'package {package};\n\npublic final class R {{\n')
            for rtype, lines in types.items():
                f.write(f'  public static final class {rtype} {{\n')
                f.writelines(f'    {l}\n' for l in lines)
                f.write('  }\n')
            f.write('}\n')

def test_config():
    out = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write(f'android_resource_apk={os.path.join(target, "resources.ap_")}\n')
        f.write(f'android_merged_manifest={manifest}\n')
        f.write(f'android_custom_package={app_package}\n')

libs = unpack()
link(libs)
library_r(libs)
test_config()
