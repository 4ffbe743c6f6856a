// Build steps that Maven has no plugin for, run as `java AndroidBuild.java <step> ...` by exec-maven-plugin.
//   aars  <aarDir> <classesDir> <workDir> <frameworkJar> <appResDir> <manifest> <assetsDir> <appPackage> <extraPackage...>
//         unpacks every AAR's classes into <classesDir>, compiles and links all resources with aapt2
//         into <workDir>/resources.apk, writes each package's R.java under <workDir>/r and the
//         Robolectric test_config.properties into <classesDir>.
//   sources <srcDir> <excludedList> <outDir> <protoDir> <extraDir...>
//         copies the source files that are not on the exclusion list into <outDir>, with every file
//         of the extra folders (library stand-ins), and generates the Java lite classes of <protoDir>'s .proto files.
//   native <cDir> <outDir>
//         builds each C file of <cDir> (the native stand-ins) into <outDir>/lib<name>.so.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Each step is picked by the first argument, and each step needs the external tools it runs
 * (protoc, gcc, aapt2) on the PATH; any tool that exits with a non-zero code aborts the build
 * through run.
 */
public class AndroidBuild {
    public static void main(String[] args) throws Exception {
        switch (args[0]) {
            case "aars" -> aars(args);
            case "sources" -> {
                sources(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
                for (int i = 5; i < args.length; i++) copyTree(Path.of(args[i]), Path.of(args[3]));
                protoc(Path.of(args[4]), Path.of(args[3]));
            }
            case "native" -> natives(Path.of(args[1]), Path.of(args[2]));
            default -> throw new IllegalArgumentException(args[0]);
        }
    }

    static void sources(Path src, Path list, Path out) throws IOException {
        // Each list line is stripped, and blank lines and lines starting with # are dropped. An
        // entry must match the forward-slash path relative to srcDir, e.g. "com/x/Foo.java".
        Set<String> excluded = Files.readAllLines(list).stream().map(String::strip)
                .filter(l -> !l.isEmpty() && !l.startsWith("#")).collect(Collectors.toSet());
        deleteTree(out);
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).toList(); }
        for (Path f : files) {
            // Separators are turned into '/' so the list entries match on any platform.
            String rel = src.relativize(f).toString().replace(File.separatorChar, '/');
            if (excluded.contains(rel)) continue;
            Path to = out.resolve(rel);
            Files.createDirectories(to.getParent());
            // No replace option is needed, since out was just deleted and each relative path
            // occurs once.
            Files.copy(f, to);
        }
    }

    static void copyTree(Path from, Path out) throws IOException {
        // A missing extra folder is skipped without error.
        if (!Files.isDirectory(from)) return;
        List<Path> files;
        try (Stream<Path> s = Files.walk(from)) { files = s.filter(Files::isRegularFile).toList(); }
        for (Path f : files) {
            Path to = out.resolve(from.relativize(f).toString());
            Files.createDirectories(to.getParent());
            Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static List<String> filesEndingIn(Path dir, String end) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        // Only the top level of dir is listed, not subfolders, and the paths are sorted so tools
        // get their inputs in a stable order.
        try (Stream<Path> s = Files.list(dir)) { return s.map(Path::toString).filter(p -> p.endsWith(end)).sorted().toList(); }
    }

    static void protoc(Path protoDir, Path out) throws Exception {
        List<String> protos = filesEndingIn(protoDir, ".proto");
        // With no .proto files protoc is never started, so it need not be installed in that case.
        if (protos.isEmpty()) return;
        // "lite:" asks the Java generator for lite classes, and -I makes the import paths relative
        // to protoDir.
        List<String> cmd = new ArrayList<>(List.of("protoc", "--java_out=lite:" + out, "-I", protoDir.toString()));
        cmd.addAll(protos);
        run(cmd.toArray(String[]::new));
    }

    static void natives(Path cDir, Path out) throws Exception {
        Files.createDirectories(out);
        // The JDK's include folder and its linux subfolder supply jni.h and jni_md.h for the C
        // files.
        Path include = Path.of(System.getProperty("java.home"), "include");
        for (String c : filesEndingIn(cDir, ".c")) {
            // The library name comes from the file name, so "foo.c" becomes "libfoo.so" in out.
            String name = Path.of(c).getFileName().toString().replaceAll("\\.c$", "");
            run("gcc", "-shared", "-fPIC", "-O2", "-I" + include, "-I" + include.resolve("linux"),
                    "-o", out.resolve("lib" + name + ".so").toString(), c, "-lm");
        }
    }

    static void aars(String[] a) throws Exception {
        Path aarDir = Path.of(a[1]), classes = Path.of(a[2]), work = Path.of(a[3]);
        Path framework = Path.of(a[4]), appRes = Path.of(a[5]), manifest = Path.of(a[6]), assets = Path.of(a[7]);
        String appPackage = a[8];
        // Every argument after the app package is an extra package that gets a full R class.
        List<String> extraPackages = Arrays.asList(a).subList(9, a.length);
        Path compiled = work.resolve("compiled"), rDir = work.resolve("r");
        Files.createDirectories(compiled);
        Files.createDirectories(classes);
        Files.createDirectories(assets);
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList(); }
        List<String> links = new ArrayList<>();
        Map<String, Path> libraryRTxt = new TreeMap<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path unpacked = work.resolve("aar").resolve(name);
            Path flat = compiled.resolve(name + ".zip");
            // An AAR is unpacked, its classes copied and its resources compiled only when its
            // compiled zip is missing or older than the AAR. The classes and aar folders under
            // work must therefore persist between builds, or skipped AARs lose their classes.
            if (!Files.exists(flat) || Files.getLastModifiedTime(flat).compareTo(Files.getLastModifiedTime(aar)) < 0) {
                deleteTree(unpacked);
                unzip(aar, unpacked);
                for (Path jar : jarsOf(unpacked)) unzipClasses(jar, classes);
                Path res = unpacked.resolve("res");
                if (Files.isDirectory(res)) {
                    expandMacros(res);
                    run("aapt2", "compile", "--dir", res.toString(), "-o", flat.toString());
                } else {
                    // An AAR without res still gets an empty zip, so the timestamp check skips it
                    // next time; hasEntries then keeps it out of the link.
                    try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(flat))) { }
                }
            }
            Path rTxt = unpacked.resolve("R.txt");
            // R.txt files are keyed by the manifest package, so if two AARs share a package, the
            // later one in sorted file-name order wins. An empty R.txt is ignored.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) libraryRTxt.put(packageOf(unpacked.resolve("AndroidManifest.xml")), rTxt);
            if (hasEntries(flat)) links.add(flat.toString());
        }
        Path appFlat = compiled.resolve("app.zip");
        // The app's resources are recompiled on every run, and they are added after all libraries
        // in the -R list.
        Files.deleteIfExists(appFlat);
        if (Files.isDirectory(appRes)) {
            run("aapt2", "compile", "--dir", appRes.toString(), "-o", appFlat.toString());
            links.add(appFlat.toString());
        }
        // rDir is cleared so R.java files from earlier runs do not linger.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Path symbols = work.resolve("R.txt"), apk = work.resolve("resources.apk");
        // --auto-add-overlay lets later -R inputs add resources that earlier ones lack. --java
        // writes the R class for the manifest's package, and --output-text-symbols writes every
        // linked id to R.txt.
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-I", framework.toString(), "--auto-add-overlay",
                "--manifest", manifest.toString(), "--java", rDir.toString(), "--output-text-symbols", symbols.toString(),
                "-o", apk.toString()));
        for (String l : links) { link.add("-R"); link.add(l); }
        run(link.toArray(String[]::new));
        // the libraries' R classes hold their own symbols with the linked ids, as the Android build writes them
        Map<String, String> linked = new HashMap<>();
        // The map key is "type/name", e.g. "int drawable icon 0x7f080001" maps under
        // "drawable/icon".
        for (String line : Files.readAllLines(symbols)) linked.put(symbolKey(line), line);
        Map<String, List<String>> packages = new TreeMap<>();
        for (var e : libraryRTxt.entrySet()) {
            // The app package is skipped because aapt2 --java has already written its R class.
            if (e.getKey().equals(appPackage)) continue;
            packages.put(e.getKey(), Files.readAllLines(e.getValue()));
        }
        List<String> all = Files.readAllLines(symbols);
        for (String p : extraPackages) packages.put(p, all);
        for (var e : packages.entrySet()) writeR(rDir, e.getKey(), e.getValue(), linked);
        // Robolectric reads this properties file from the classpath, so it goes into the classes
        // folder with absolute paths.
        Path config = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_merged_assets=" + assets.toAbsolutePath() + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }

    static String symbolKey(String line) {
        // An R.txt line has the form "javaType type name value", and the value may contain spaces,
        // hence the limit of 4 fields. A line with fewer than 3 fields gives "", which matches no
        // real symbol.
        String[] f = line.split(" ", 4);
        return f.length < 3 ? "" : f[1] + "/" + f[2];
    }

    static void writeR(Path rDir, String pkg, List<String> symbols, Map<String, String> linked) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        Set<String> seen = new HashSet<>();
        for (String s : symbols) {
            String line = linked.get(symbolKey(s));
            // Only symbols that the link also produced are written, each with its linked value and
            // at most once.
            if (line == null || !seen.add(symbolKey(s))) continue;
            String[] f = line.split(" ", 4);
            // For arrays the braces are stripped and rewrapped, so "{ 0x7f010001,0x7f010002 }"
            // becomes "{ 0x7f010001,0x7f010002 }" with single outer spaces.
            String value = f[0].equals("int[]") ? "{ " + f[3].replaceAll("[{}]", "").strip() + " }" : f[3];
            types.computeIfAbsent(f[1], t -> new StringBuilder()).append("    public static final ").append(f[0])
                    .append(' ').append(f[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        // TreeMap ordering gives one nested class per resource type, in alphabetical order.
        for (var t : types.entrySet()) java.append("  public static final class ").append(t.getKey()).append(" {\n")
                .append(t.getValue()).append("  }\n");
        java.append("}\n");
        Path file = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java);
    }

    static String packageOf(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        // The first package attribute in the manifest is used; a manifest without one gives "".
        return m.find() ? m.group(1) : "";
    }

    // material's resources use <macro>, which Debian's aapt2 does not know: put each macro's value in its place
    static void expandMacros(Path res) throws IOException {
        // Definitions are gathered from every XML file before any reference is replaced, so a
        // reference may use a macro defined in another file.
        Pattern def = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
        Map<String, String> macros = new HashMap<>();
        List<Path> xml;
        try (Stream<Path> s = Files.walk(res)) { xml = s.filter(p -> p.toString().endsWith(".xml")).toList(); }
        for (Path p : xml) {
            String text = Files.readString(p);
            Matcher m = def.matcher(text);
            boolean found = false;
            while (m.find()) { macros.put(m.group(1), m.group(2).strip()); found = true; }
            // The definitions are removed from their files.
            if (found) Files.writeString(p, m.replaceAll(""));
        }
        if (macros.isEmpty()) return;
        Pattern ref = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        for (Path p : xml) {
            String text = Files.readString(p);
            // quoteReplacement keeps any $ or \ in a macro's value literal.
            String out = ref.matcher(text).replaceAll(r -> Matcher.quoteReplacement(macros.get(r.group(1))));
            if (!out.equals(text)) Files.writeString(p, out);
        }
    }

    static List<Path> jarsOf(Path unpacked) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(unpacked.resolve("classes.jar"))) jars.add(unpacked.resolve("classes.jar"));
        Path libs = unpacked.resolve("libs");
        if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        return jars;
    }

    static void unzipClasses(Path jar, Path out) throws IOException {
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                // module-info.class and top-level META-INF signature and manifest files are not
                // copied into the merged classes folder.
                if (e.isDirectory() || n.endsWith("module-info.class") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|MF)")) continue;
                Path to = out.resolve(n);
                Files.createDirectories(to.getParent());
                Files.copy(z, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                Path to = out.resolve(e.getName()).normalize();
                // An entry whose normalized path would lie outside out is skipped.
                if (!to.startsWith(out)) continue;
                Files.createDirectories(to.getParent());
                Files.copy(z, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static boolean hasEntries(Path zip) throws IOException {
        // A file that cannot be read as a zip counts as empty.
        try (ZipFile z = new ZipFile(zip.toFile())) { return z.size() > 0; } catch (ZipException e) { return false; }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes children before their parent folders, which must be empty to
            // be deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(f);
        }
    }

    static void run(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // The tool's own output is shown through inheritIO, and the failure message cuts the
        // command line to 300 characters.
        if (p.waitFor() != 0) throw new IOException("failed: " + String.join(" ", cmd).substring(0, Math.min(300, String.join(" ", cmd).length())));
    }
}
