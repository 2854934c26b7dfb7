// Build step run by the pom (maven-antrun-plugin, before compiling): jetifies the libraries that still name
// android.support, unpacks every AAR's classes into target/classes and its res and assets into target/, mends the
// AAPT2-era XML that Debian's aapt v1 rejects, runs aapt to make R and the resources apk that Robolectric loads,
// and writes Robolectric's test_config.properties.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class PrepareAndroid {

    /**
     * Captures each macro's name and body; the non-greedy body and the (?s) flag let one match
     * span lines without running into the next macro.
     */
    static final Pattern MACRO = Pattern.compile("(?s)<macro name=\"([^\"]+)\">(.*?)</macro>");
    /**
     * Shared between main and mend. Main fills it from an AAR's values files before mending that
     * AAR's XML, so a macro defined later in the same zip still resolves. Entries persist across
     * AARs, and a later AAR's macro of the same name replaces an earlier one.
     */
    static final Map<String, String> macros = new HashMap<>();
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is the project root and args[1] a regex over library file names; fewer than two
        // arguments fails here.
        Path base = Paths.get(args[0]).toAbsolutePath(), target = base.resolve("target");
        Pattern toJetify = Pattern.compile(args[1]);
        Path libs = target.resolve("aars"), jetified = target.resolve("jetified"), classes = target.resolve("classes");
        Path resRoot = target.resolve("aar-res"), assets = target.resolve("assets"), gen = target.resolve("generated-sources/r");

        List<Path> inputs;
        // Sorting keeps the order of the -S overlays and the macro overrides stable between runs.
        try (Stream<Path> s = Files.list(libs)) { inputs = s.sorted().collect(Collectors.toList()); }
        Path apk = target.resolve("resources.apk");
        // Written on every run, including runs that stop at the up-to-date check below.
        write(target.resolve("test-classes/com/android/tools/test_config.properties"),
                ("android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_resource_apk=" + apk + "\n"
                        + "android_custom_package=com.allelor.kpgov\n").getBytes("UTF-8"));
        // The work is skipped only when the apk and unpacked androidx classes exist and every
        // input is strictly older than the apk. For example, inputs newest at 1000 ms and an apk
        // at 1000 ms still rebuild.
        if (Files.exists(apk) && Files.exists(classes.resolve("androidx")) && newest(inputs, base.resolve("src/main/res"),
                base.resolve("src/main/assets"), base.resolve("src/main/AndroidManifest.xml"),
                base.resolve("tools/PrepareAndroid.java")) < Files.getLastModifiedTime(apk).toMillis()) {
            System.out.println("Android resources up to date");
            return;
        }
        Set<FileMapping> mappings = new HashSet<>();
        List<Path> unpack = new ArrayList<>();
        for (Path p : inputs) {
            // find() matches anywhere in the name, so a pattern like "legacy" selects
            // "legacy-support-1.0.aar".
            if (toJetify.matcher(p.getFileName().toString()).find()) {
                Path out = jetified.resolve(p.getFileName());
                mappings.add(new FileMapping(p.toFile(), out.toFile()));
                // The unpack loop reads the jetified copy that transform2 writes to this path, not
                // the original.
                unpack.add(out);
            } else {
                unpack.add(p);
            }
        }
        Files.createDirectories(jetified);
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                .transform2(mappings, true, false);

        // Old resources and assets are cleared so removed files don't linger; target/classes is
        // not cleared and is only overwritten.
        deleteTree(resRoot);
        deleteTree(assets);
        Files.createDirectories(assets);
        List<String> packages = new ArrayList<>();
        // The app's own res goes first; each library's res is appended as another -S, and
        // --auto-add-overlay lets them add resources.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "--max-res-version", "29", "-I", FRAMEWORK,
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-S", base.resolve("src/main/res").toString()));
        for (Path p : unpack) {
            String name = p.getFileName().toString();
            if (name.endsWith(".jar")) {
                unjarClasses(Files.readAllBytes(p), classes);
                continue;
            }
            // For example, foo-1.0.aar unpacks to target/aar-res/foo-1.0/res.
            Path res = resRoot.resolve(name.replaceAll("\\.aar$", "")).resolve("res");
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(p.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (!e.getName().startsWith("res/values")) continue;
                    Matcher m = MACRO.matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                    while (m.find()) macros.put(m.group(1), m.group(2).trim());
                }
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjarClasses(data, classes);
                    } else if (n.startsWith("res/")) {
                        hasRes = true;
                        // Stripping "res/" keeps the folder layout, so res/layout/a.xml becomes
                        // <res>/layout/a.xml; only XML is mended.
                        write(res.resolve(n.substring(4)), n.endsWith(".xml") ? mend(n, data) : data);
                    } else if (n.startsWith("assets/")) {
                        write(assets.resolve(n.substring(7)), data);
                    } else if (n.equals("AndroidManifest.xml")) {
                        // Collected so --extra-packages makes aapt emit an R class for each
                        // library's package as well.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(data, "UTF-8"));
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
            // Libraries without resources add no -S, so aapt is never given an empty resource
            // folder.
            if (hasRes) {
                command.add("-S");
                command.add(res.toString());
            }
        }
        Path ownAssets = base.resolve("src/main/assets");
        if (Files.isDirectory(ownAssets)) {
            try (Stream<Path> s = Files.walk(ownAssets)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    // Copied after the AAR assets, so the app's files overwrite library files at
                    // the same path.
                    write(assets.resolve(ownAssets.relativize(f).toString()), Files.readAllBytes(f));
                }
            }
        }
        // The TreeSet below sorts the names and drops duplicates, so a package listed twice
        // appears once.
        packages.add("com.wang.avi");
        command.addAll(List.of("-A", assets.toString(), "--extra-packages", String.join(":", new TreeSet<>(packages)),
                "-J", gen.toString(), "-F", apk.toString()));
        deleteTree(gen);
        Files.createDirectories(gen);
        // inheritIO sends aapt's messages to the build log; any nonzero exit stops the build.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // androidx.core reads R.styleable.ColorStateListItem_android_lStar, an API 31 attribute that aapt v1 lacks.
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path r : s.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
                String text = new String(Files.readAllBytes(r), "UTF-8");
                if (text.contains("ColorStateListItem_lStar") && !text.contains("ColorStateListItem_android_lStar")) {
                    // Adds an alias with the same value as ColorStateListItem_lStar, and only
                    // where the alias is absent, so reruns don't duplicate it.
                    text = text.replaceFirst("(public static final int ColorStateListItem_lStar = \\d+;)",
                            "$1\n        public static final int ColorStateListItem_android_lStar = ColorStateListItem_lStar;");
                    Files.write(r, text.getBytes("UTF-8"));
                }
            }
        }
    }

    /** Rewrites what aapt v1 can't read in a library's resource XML. */
    static byte[] mend(String name, byte[] data) throws IOException {
        // Runs on each XML file under res/, after macros holds that AAR's definitions.
        String x = new String(data, "UTF-8");
        Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(x);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
        x = m.appendTail(sb).toString();
        if (name.startsWith("res/values")) {
            // In values files, macro definitions are dropped, <id/> becomes an id item, the
            // android:lStar declaration is removed, and format is stripped from android:
            // attributes in either attribute order. A percent dimen turns into a fraction item, so
            // <dimen name="w">50%</dimen> becomes <item name="w" type="dimen"
            // format="fraction">50%</item>.
            x = x.replaceAll("(?s)<macro\\b[^>]*?(/>|>.*?</macro>)", "")
                    .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                    .replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                    .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                    .replaceAll("<dimen name=\"([^\"]+)\">(-?[0-9.]+)%</dimen>",
                            "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2%</item>");
        } else {
            // Outside values, every @id/ reference becomes @+id/, which declares the id where it
            // is used.
            x = x.replace("\"@id/", "\"@+id/");
        }
        return x.getBytes("UTF-8");
    }

    /** The newest modification time among the files and every file under the folders. */
    static long newest(List<Path> files, Path... trees) throws IOException {
        // Returns 0 when nothing is given. Missing folders are skipped, but a missing path in
        // files throws. Folders count themselves as well as their contents.
        long newest = 0;
        List<Path> all = new ArrayList<>(files);
        for (Path tree : trees) {
            if (!Files.exists(tree)) continue;
            try (Stream<Path> s = Files.walk(tree)) { all.addAll(s.collect(Collectors.toList())); }
        }
        for (Path p : all) newest = Math.max(newest, Files.getLastModifiedTime(p).toMillis());
        return newest;
    }

    static void unjarClasses(byte[] jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Only real class files are kept; META-INF entries and module-info.class are
                // skipped, and a class seen twice keeps the last copy.
                if (!e.isDirectory() && e.getName().endsWith(".class") && !e.getName().startsWith("META-INF/")
                        && !e.getName().endsWith("module-info.class")) {
                    // readAllBytes on a ZipInputStream reads just the current entry.
                    write(classes.resolve(e.getName()), in.readAllBytes());
                }
            }
        }
    }

    static void write(Path file, byte[] data) throws IOException {
        // Creates any missing parent folders, so callers can write deep paths directly; an
        // existing file is replaced.
        Files.createDirectories(file.getParent());
        Files.write(file, data);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their folder, so each folder is empty when
            // deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
