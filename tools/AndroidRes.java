// Android build step for a plain Maven build (no Gradle, no Android SDK).
// Run by exec-maven-plugin in generate-sources with the JDK's source launcher:
//   java tools/AndroidRes.java key=value ...
// It
//  1. unpacks every AAR that maven-dependency-plugin copied (target/aar, target/aar-test),
//     and extracts the classes of classes.jar and libs/*.jar into target/classes
//     (test AARs: target/test-classes), so javac and surefire see them;
//  2. copies each AAR's res/ and rewrites the few aapt2-only constructs that aapt v1
//     rejects (see fixValues/fixXml);
//  3. runs Debian's aapt v1: app res first, then the AARs' res as overlays, linked
//     against framework resources (-I: a folder holding android-all 14's resources.arsc;
//     Debian's framework-res.apk is Android 10 and lacks what AndroidX/Material need)
//     -> resource apk (with assets) + R.java of the app + R.txt;
//  4. writes an R.java for each library package, holding only the symbols of the
//     library's own R.txt, with the app's final values (what AGP does for AARs);
//  5. writes com/android/tools/test_config.properties for Robolectric.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidRes {
    static Map<String, String> opt = new HashMap<>();

    static String o(String k) {
        String v = opt.get(k);
        if (v == null) throw new IllegalArgumentException("missing argument " + k + "=...");
        return v;
    }

    public static void main(String[] args) throws Exception {
        for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
        long t0 = System.currentTimeMillis();
        Path work = Paths.get(o("work"));
        Path classes = Paths.get(o("classes")), testClasses = Paths.get(o("testClasses"));
        Path gen = Paths.get(o("gen"));
        Files.createDirectories(work);

        // 1. unpack AARs, extract their classes
        List<Path> aars = unpackAll(Paths.get(o("aars")), work.resolve("aar"), classes);
        unpackAll(Paths.get(opt.getOrDefault("testAars", o("aars") + "-test")), work.resolve("aar-test"), testClasses);

        // 2. aapt-v1-compatible copies of the AARs' res folders
        Path resRoot = work.resolve("res");
        deleteTree(resRoot);
        Map<String, String> macros = new HashMap<>();
        for (Path aar : aars) collectMacros(aar.resolve("res"), macros);
        List<Path> libRes = new ArrayList<>();
        for (Path aar : aars) {
            Path res = aar.resolve("res");
            if (!Files.isDirectory(res)) continue;
            Path dst = resRoot.resolve(aar.getFileName().toString());
            copyFixed(res, dst, macros);
            libRes.add(dst);
        }

        // 3. aapt v1
        String appPkg = manifestPackage(Paths.get(o("manifest")));
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = Paths.get(o("apk"));
        Files.createDirectories(apk.getParent());
        List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "-M", o("manifest"), "-I", o("framework"),
                "-J", gen.toString(), "-F", apk.toString(), "--output-text-symbols", work.toString()));
        for (String r : o("res").split(",")) if (Files.isDirectory(Paths.get(r))) { cmd.add("-S"); cmd.add(r); }
        for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
        String assets = opt.get("assets");
        if (assets != null && Files.isDirectory(Paths.get(assets))) { cmd.add("-A"); cmd.add(assets); }
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }

        // 4. R.java of each library package (only its own R.txt symbols, app's values)
        Map<String, List<String>> appSymbols = readRTxt(work.resolve("R.txt"));
        Map<String, List<Path>> rTxtByPackage = new TreeMap<>(); // two AARs may share a package
        for (Path aar : aars) {
            Path rtxt = aar.resolve("R.txt");
            if (!Files.exists(rtxt) || Files.size(rtxt) == 0) continue;
            String pkg = manifestPackage(aar.resolve("AndroidManifest.xml"));
            if (!pkg.equals(appPkg)) rTxtByPackage.computeIfAbsent(pkg, k -> new ArrayList<>()).add(rtxt);
        }
        int missing = 0;
        for (Map.Entry<String, List<Path>> e : rTxtByPackage.entrySet())
            missing += writeLibraryR(e.getKey(), e.getValue(), appSymbols, gen);
        int libs = rTxtByPackage.size();
        // the app's R under the other package names its code imports (appRPackages=app,...)
        Path appR = gen.resolve(appPkg.replace('.', '/')).resolve("R.java");
        for (String pkg : opt.getOrDefault("appRPackages", "").split(",")) {
            if (pkg.isEmpty()) continue;
            Path dst = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(dst.getParent());
            Files.writeString(dst, Files.readString(appR).replaceFirst("package " + Pattern.quote(appPkg) + ";", "package " + pkg + ";"));
        }

        // 5. Robolectric's build-system API file
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", Paths.get(o("manifest")).toAbsolutePath().toString());
        props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        props.setProperty("android_custom_package", appPkg);
        try (Writer w = Files.newBufferedWriter(cfg)) { props.store(w, "written by tools/AndroidRes.java"); }

        System.out.printf("AndroidRes: %d AARs, %d res folders, R for %s + %d library packages (%d stale library symbols skipped), %d ms%n",
                aars.size(), libRes.size(), appPkg, libs, missing, System.currentTimeMillis() - t0);
    }

    // ---------- AARs ----------
    static List<Path> unpackAll(Path aarDir, Path unpackRoot, Path classesDir) throws IOException {
        List<Path> result = new ArrayList<>();
        if (!Files.isDirectory(aarDir)) return result;
        List<Path> files;
        try (Stream<Path> s = Files.list(aarDir)) {
            files = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Files.createDirectories(classesDir);
        for (Path aar : files) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = unpackRoot.resolve(name);
            Path stamp = unpackRoot.resolve(name + ".done");
            Path classesStamp = classesDir.resolve("META-INF/aar/" + name);
            if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
                deleteTree(dir);
                unzip(aar, dir, e -> e.equals("classes.jar") || e.equals("AndroidManifest.xml") || e.equals("R.txt")
                        || e.startsWith("res/") || e.startsWith("libs/") || e.startsWith("assets/"));
                Files.createDirectories(stamp.getParent());
                Files.writeString(stamp, "");
                Files.deleteIfExists(classesStamp);
            }
            // the stamp names one extracted class: re-extract if the stamp or that class is gone
            String marker = Files.exists(classesStamp) ? Files.readString(classesStamp).trim() : "";
            boolean extracted = !marker.isEmpty() && Files.isRegularFile(classesDir.resolve(marker));
            if (!extracted) {
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs")))
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add); }
                List<String> names = new ArrayList<>();
                for (Path jar : jars)
                    names.addAll(unzip(jar, classesDir, e -> !e.startsWith("META-INF/") && !e.equals("module-info.class")));
                Files.createDirectories(classesStamp.getParent());
                Files.writeString(classesStamp, names.isEmpty() ? "META-INF/aar/" + name : names.get(0));
            }
            result.add(dir);
        }
        return result;
    }

    static List<String> unzip(Path zip, Path dest, java.util.function.Predicate<String> want) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || !want.test(n) || n.contains("..")) continue;
                Path f = dest.resolve(n);
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
                names.add(n);
            }
        }
        return names;
    }

    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    // ---------- aapt2-only constructs -> aapt v1 ----------
    static final Pattern MACRO = Pattern.compile("\\s*<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(f -> f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Matcher m = MACRO.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    static void copyFixed(Path src, Path dst, Map<String, String> macros) throws IOException {
        try (Stream<Path> s = Files.walk(src)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path t = dst.resolve(src.relativize(f).toString());
                Files.createDirectories(t.getParent());
                String folder = f.getParent().getFileName().toString();
                if (!f.toString().endsWith(".xml") || folder.startsWith("raw")) {
                    Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                String x = Files.readString(f);
                x = replaceMacros(x, macros);
                x = folder.startsWith("values") ? fixValues(x) : fixXml(x);
                Files.writeString(t, x);
            }
        }
    }

    static String replaceMacros(String x, Map<String, String> macros) {
        for (int i = 0; i < 5 && x.contains("@macro/"); i++)
            x = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(x)
                    .replaceAll(m -> Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group(0))));
        return x;
    }

    static String fixValues(String x) {
        // <macro> (aapt2 compile-time alias): drop the definition, references were inlined above
        x = MACRO.matcher(x).replaceAll("");
        // <id name="x"/>  ->  <item type="id" name="x"/>
        x = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        x = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // <attr format=".." name="android:x"/> inside a declare-styleable: aapt v1 takes it for a redefinition
        x = x.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
        x = x.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>");
        // <dimen>30%</dimen>: aapt v1 allows no fraction in a dimen
        x = x.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>",
                "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        return x;
    }

    static String fixXml(String x) {
        // aapt v1 resolves @id/x only if x was created earlier in its pass; @+id/x always works
        return x.replace("\"@id/", "\"@+id/");
    }

    // ---------- R classes of the libraries ----------
    // R.txt lines: "int <type> <name> <value>" or "int[] styleable <name> { a, b }"
    static Map<String, List<String>> readRTxt(Path rtxt) throws IOException {
        Map<String, List<String>> m = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] p = line.trim().split(" ", 4);
            if (p.length < 4) continue;
            m.put(p[1] + " " + p[2], List.of(p[0], p[3]));
        }
        return m;
    }

    static int writeLibraryR(String pkg, List<Path> libRTxts, Map<String, List<String>> app, Path gen) throws IOException {
        Map<String, StringBuilder> byType = new TreeMap<>();
        Set<String> seen = new HashSet<>();
        int missing = 0;
        for (Path libRTxt : libRTxts) for (String line : Files.readAllLines(libRTxt)) {
            String[] p = line.trim().split(" ", 4);
            if (p.length < 3 || !seen.add(p[1] + " " + p[2])) continue;
            List<String> v = app.get(p[1] + " " + p[2]);
            if (v == null) { missing++; continue; } // resource gone in a newer dependency; its code does not use it
            String javaType = v.get(0).equals("int[]") ? "int[]" : "int";
            String value = v.get(1);
            byType.computeIfAbsent(p[1], k -> new StringBuilder())
                    .append("        public static final ").append(javaType).append(' ').append(p[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("/* generated by tools/AndroidRes.java */\npackage " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : byType.entrySet())
            src.append("    public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("    }\n");
        src.append("}\n");
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, src);
        return missing;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
