/*
 * Turns Maven's lists of AAR files into unpacked folders, class folders and, through one aapt run,
 * R.java sources, a resource apk and a Robolectric properties file. main parses key=value
 * arguments and reads the main and all-AAR lists with readList, then hands each list to unpackAll,
 * which uses dirName, unzip and deleteTree. It uses the returned folder order to build the aapt
 * command. A command stamp and upToDate let a repeat run return before aapt. The stamp is written
 * only after aapt and the properties file have both succeeded, so a failed or interrupted run
 * always reruns.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Android build steps that plain Maven plugins cannot do, run by exec-maven-plugin with the
 * JDK's single-file launcher (java tools/AndroidResources.java key=value ...):
 *
 * 1. unpack every AAR listed by dependency:build-classpath (target/aars/<group>_<artifact>-<version>/);
 * 2. extract each AAR's classes.jar and libs/*.jar into target/classes (main AARs) or
 *    target/test-classes (test-only AARs) for javac and surefire, and into folders of their own
 *    for kotlinc (kotlinc must not find library classes in its own -d folder: it then fails to
 *    resolve their nested classes, e.g. "Cannot access 'ActivityCompat.OnRequestPermissionsResultCallback'");
 * 3. run aapt (v1) once over src/main/res plus every AAR's res/: R.java for the app package and for
 *    every AAR package that has resources (--extra-packages; fields stay final), and the resource apk;
 * 4. write Robolectric's com/android/tools/test_config.properties (binary resources mode).
 *
 * Keys: aapt framework manifest res stubRes repo mainAars allAars aarsDir classes kotlincClasses
 *       testClasses kotlincTestClasses rOut apk testConfig
 */
public class AndroidResources {
    /**
     * Only the first match is used, so the first package="..." in the manifest wins; spaces around
     * the '=' are allowed.
     */
    private static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Map<String, String> o = new LinkedHashMap<>();
        for (String a : args) {
            // Splits at the first '=', so a value may contain '=': "rOut=a=b" gives key rOut and
            // value a=b. A repeated key keeps its last value.
            int i = a.indexOf('=');
            o.put(a.substring(0, i), a.substring(i + 1));
        }
        // repo is made absolute and normalized like the paths from readList, so the startsWith
        // test in dirName compares like with like.
        Path repo = Paths.get(o.get("repo")).toAbsolutePath().normalize();
        Path aarsDir = Paths.get(o.get("aarsDir"));
        Path manifest = Paths.get(o.get("manifest"));
        Path appRes = Paths.get(o.get("res"));
        // res/ of the stand-ins under stubs/ (attributes of their views), after the app's own
        Path stubRes = Paths.get(o.get("stubRes"));
        Path rOut = Paths.get(o.get("rOut"));
        Path apk = Paths.get(o.get("apk"));
        Path testConfig = Paths.get(o.get("testConfig"));
        // The app package is used three times: to drop it from --extra-packages, in the log line
        // and in the properties file.
        String appPackage = packageOf(manifest);

        List<Path> mainAars = readList(Paths.get(o.get("mainAars")));
        List<Path> testAars = readList(Paths.get(o.get("allAars")));
        // removeAll works on Path equality, which holds because readList normalizes both lists the
        // same way; what remains are the test-only AARs.
        testAars.removeAll(mainAars);

        // 1 + 2: unpack AARs, put their jars' classes on the class paths
        List<Path> mainDirs = unpackAll(mainAars, repo, aarsDir,
                Paths.get(o.get("classes")), Paths.get(o.get("kotlincClasses")));
        // The returned folders are dropped, so test-only AAR resources never reach aapt.
        unpackAll(testAars, repo, aarsDir,
                Paths.get(o.get("testClasses")), Paths.get(o.get("kotlincTestClasses")));

        // 3: aapt. Order of -S: app first, then AARs in Maven's class path order (first one wins).
        List<Path> libRes = new ArrayList<>();
        // The set keeps class path order and drops duplicates, so two AARs sharing a package add
        // it once.
        Set<String> libPackages = new LinkedHashSet<>();
        for (Path lib : mainDirs) {
            Path res = lib.resolve("res");
            if (Files.isDirectory(res)) libRes.add(res);
            Path rTxt = lib.resolve("R.txt");
            Path libManifest = lib.resolve("AndroidManifest.xml");
            // An R class is requested only for AARs that ship a non-empty R.txt and a manifest. A
            // package equal to the app's is left out because the app's own R already covers it.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0 && Files.exists(libManifest)) {
                String p = packageOf(libManifest);
                if (!p.equals(appPackage)) libPackages.add(p);
            }
        }
        List<String> cmd = new ArrayList<>(List.of(
                o.getOrDefault("aapt", "aapt"), "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(),
                "-I", o.get("framework"),
                "-J", rOut.toString(),
                "-F", apk.toString(),
                "-S", appRes.toString(),
                "-S", stubRes.toString()));
        for (Path r : libRes) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        // Packages are joined with ':', e.g. "a.b:c.d"; with none, the flag is left out entirely.
        if (!libPackages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", libPackages));
        }
        // skip aapt when nothing changed: same command line, no input newer than the apk
        Path cmdStamp = aarsDir.resolve("aapt-command.txt");
        // The stamp is compared as the exact newline-joined arguments, so any change in flags,
        // paths or the order of -S dirs forces a new run.
        String cmdLine = String.join("\n", cmd);
        // AAR files are checked rather than their unpacked folders; missing inputs are ignored by
        // upToDate.
        List<Path> inputs = new ArrayList<>(List.of(appRes, stubRes, manifest));
        inputs.addAll(mainAars);
        // testConfig is checked too because it is written after aapt, so its absence means the
        // last run stopped part way.
        if (Files.exists(testConfig) && Files.isDirectory(rOut) && Files.exists(cmdStamp)
                && new String(Files.readAllBytes(cmdStamp), StandardCharsets.UTF_8).equals(cmdLine)
                && upToDate(apk, inputs)) {
            return;
        }
        // Removing the stamp first means a run that dies before the end can never be skipped next
        // time.
        Files.deleteIfExists(cmdStamp);
        // Clearing rOut removes R.java files of packages no longer listed.
        deleteTree(rOut);
        Files.createDirectories(rOut);
        Files.createDirectories(apk.toAbsolutePath().getParent());
        // A failed aapt run therefore leaves no older apk to be mistaken for a current one.
        Files.deleteIfExists(apk);
        System.out.println("[android] aapt: app res + " + libRes.size() + " AAR res dirs; R for "
                + appPackage + " and " + libPackages);
        // inheritIO sends aapt's output and errors straight to the Maven console.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) {
            throw new IllegalStateException("aapt failed (exit " + rc + "): " + String.join(" ", cmd));
        }

        // 4: Robolectric build-system properties (read from the test class path)
        Files.createDirectories(testConfig.toAbsolutePath().getParent());
        // Three properties, with the manifest and apk written as absolute paths so they resolve
        // from any working directory.
        try (Writer w = Files.newBufferedWriter(testConfig, StandardCharsets.UTF_8)) {
            w.write("android_merged_manifest=" + manifest.toAbsolutePath() + "\n");
            w.write("android_resource_apk=" + apk.toAbsolutePath() + "\n");
            w.write("android_custom_package=" + appPackage + "\n");
        }
        // Written last: this stamp is what marks the whole run as complete.
        Files.write(cmdStamp, cmdLine.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads one path-separator-joined line; an empty or blank file gives an empty list. Each entry
     * is trimmed, made absolute and normalized.
     */
    private static List<Path> readList(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return out;
        for (String s : text.split(java.io.File.pathSeparator)) out.add(Paths.get(s.trim()).toAbsolutePath().normalize());
        return out;
    }

    /**
     * Unpacks each AAR into its own folder (once), and its jars' classes into classesDir (for javac
     * and surefire) and kotlincDir (for kotlinc). The kotlinc copy leaves out META-INF/*.kotlin_module:
     * kotlinc 1.7 crashes on the ones written by Kotlin 2 (androidx.test:monitor 1.8.0).
     */
    private static List<Path> unpackAll(List<Path> aars, Path repo, Path aarsDir, Path classesDir, Path kotlincDir)
            throws IOException {
        // Folders come back in the same order as the AARs, which main relies on for -S order.
        List<Path> dirs = new ArrayList<>();
        Files.createDirectories(classesDir);
        Files.createDirectories(kotlincDir);
        for (Path aar : aars) {
            Path dir = aarsDir.resolve(dirName(aar, repo));
            dirs.add(dir);
            Path stamp = dir.resolve(".unpacked");
            boolean fresh = false;
            // The AAR is re-unpacked when its stamp is missing or older than the AAR file. The
            // stamp is written only after unzip finishes, so an interrupted unpack is redone.
            if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
                deleteTree(dir);
                unzip(aar, dir, name -> false);
                Files.write(stamp, new byte[0]);
                fresh = true;
            }
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
                }
            }
            for (Path target : List.of(classesDir, kotlincDir)) {
                // one stamp per AAR inside each class folder: lives as long as that folder does
                Path classesStamp = target.resolve("META-INF/aars/" + dir.getFileName());
                // A fresh unpack always recopies even if the stamp exists, so classes follow a
                // changed AAR.
                if (!fresh && Files.exists(classesStamp)) continue;
                boolean forKotlinc = target.equals(kotlincDir);
                for (Path jar : jars) {
                    // MANIFEST.MF is left out of both folders; .kotlin_module files only out of
                    // the kotlinc one.
                    unzip(jar, target, name -> name.equals("META-INF/MANIFEST.MF")
                            || (forKotlinc && name.endsWith(".kotlin_module")));
                }
                Files.createDirectories(classesStamp.getParent());
                Files.write(classesStamp, new byte[0]);
            }
        }
        return dirs;
    }

    /** group_artifact-version, from the local repository layout (group/as/dirs/artifact/version/file). */
    private static String dirName(Path aar, Path repo) {
        // Example: repo/com/example/lib/1.2/lib-1.2.aar gives rel with 5 names, subpath(0, 2) is
        // com/example, result "com.example_lib-1.2". Outside repo, or with fewer than 4 names, it
        // is just "lib-1.2".
        String base = aar.getFileName().toString().replaceAll("\\.aar$", "");
        if (!aar.startsWith(repo)) return base;
        Path rel = repo.relativize(aar);
        int n = rel.getNameCount();
        if (n < 4) return base;
        String group = rel.subpath(0, n - 3).toString().replace(java.io.File.separatorChar, '.');
        return group + "_" + base;
    }

    private static void unzip(Path zip, Path dest, java.util.function.Predicate<String> skip) throws IOException {
        Path root = dest.toAbsolutePath().normalize();
        try (InputStream in = Files.newInputStream(zip); ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                // The skip test runs on the raw entry name before any path is built.
                if (skip.test(e.getName())) continue;
                Path out = root.resolve(e.getName()).normalize();
                // Any entry whose normalized path leaves dest, such as "../x", stops the unzip
                // with an IOException.
                if (!out.startsWith(root)) throw new IOException("bad zip entry " + e.getName() + " in " + zip);
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // Copying from the ZipInputStream reads only the current entry's bytes.
                    Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        // A missing folder is a no-op, so callers need not check first.
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts every child before its parent, since a child's path sorts after
            // its parent's. Directories are therefore empty when deleted.
            for (Path p : (Iterable<Path>) s.sorted((a, b) -> b.compareTo(a))::iterator) Files.delete(p);
        }
    }

    private static String packageOf(Path manifest) throws IOException {
        Matcher m = PACKAGE.matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
        // A manifest with no package attribute stops the build rather than producing an unnamed R
        // class.
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    private static boolean upToDate(Path out, List<Path> inputs) throws IOException {
        // A missing output is never up to date.
        if (!Files.exists(out)) return false;
        FileTime outTime = Files.getLastModifiedTime(out);
        for (Path in : inputs) {
            if (!Files.exists(in)) continue;
            // Files.walk includes the input itself, so a single file such as an AAR is checked
            // too.
            try (Stream<Path> s = Files.walk(in)) {
                for (Path f : (Iterable<Path>) s::iterator) {
                    // Only a strictly newer time fails the check; a file with the same time as the
                    // output counts as up to date.
                    if (Files.getLastModifiedTime(f).compareTo(outTime) > 0) return false;
                }
            }
        }
        return true;
    }
}
