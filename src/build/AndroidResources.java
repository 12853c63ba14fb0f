/* Build driver run by maven-antrun: unpacks the AARs, processes the data binding layouts into base
 * binding classes (the real data binding tools), and runs Debian's aapt for R.java and the resource APK. */
import android.databinding.tool.BaseDataBinder;
import android.databinding.tool.DataBindingBuilder;
import android.databinding.tool.LayoutXmlProcessor;
import android.databinding.tool.store.LayoutInfoInput;
import android.databinding.tool.writer.JavaFileWriter;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidResources {

    /**
     * Filled once from the key=value arguments in main and read through opt. Optional keys are
     * checked with containsKey or getOrDefault instead.
     */
    static Map<String, String> opts = new HashMap<>();

    /**
     * Returns the value for a required key, or throws IllegalArgumentException naming the missing
     * key.
     */
    static String opt(String k) {
        String v = opts.get(k);
        if (v == null) throw new IllegalArgumentException("missing option " + k);
        return v;
    }

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            // Splits at the first '=', so "a=b=c" gives key a and value "b=c". An argument with no
            // '=' gives -1 here, and substring then throws. A repeated key keeps its last value.
            int i = a.indexOf('=');
            opts.put(a.substring(0, i), a.substring(i + 1));
        }
        long t0 = System.currentTimeMillis();
        String pkg = opt("pkg");
        Path out = Paths.get(opt("out"));
        Path dbDir = out.resolve("databinding");
        Path aarRoot = out.resolve("aars");
        // Only the main AARs are used later. The test AARs are unpacked and their list is dropped.
        List<Path> mainAars = unpackAll(Paths.get(opt("aarFiles")), aarRoot.resolve("main"));
        if (opts.containsKey("testAarFiles")) unpackAll(Paths.get(opt("testAarFiles")), aarRoot.resolve("test"));
        Path resIn = Paths.get(opt("res"));
        Path strippedRes = dbDir.resolve("res");
        Path layoutInfo = dbDir.resolve("layout-info");
        Path classLog = dbDir.resolve("class-log");
        Path baseLog = dbDir.resolve("base-log");
        Path depArtifacts = dbDir.resolve("dependency-artifacts");
        Path baseSrc = out.resolve("generated-sources/databinding-base");
        // Clears every output folder so no files from an earlier run remain. strippedRes is not
        // recreated here; it is passed as the output folder of processResources.
        for (Path p : List.of(strippedRes, layoutInfo, classLog, baseLog, depArtifacts, baseSrc)) deleteTree(p);
        for (Path p : List.of(layoutInfo, classLog, baseLog, depArtifacts, baseSrc)) Files.createDirectories(p);

        JavaFileWriter infoWriter = new DataBindingBuilder().createJavaFileWriter(layoutInfo.toFile());
        LayoutXmlProcessor processor = new LayoutXmlProcessor(pkg, infoWriter, f -> f, true);
        // The layouts in res are written out to strippedRes. That folder, not res, becomes aapt's
        // first -S folder.
        processor.processResources(new LayoutXmlProcessor.ResourceInput(false, resIn.toFile(), strippedRes.toFile()),
                false, true);
        processor.writeLayoutInfoFiles(layoutInfo.toFile());
        List<File> depClassLogDirs = new ArrayList<>();
        // Files in each AAR's data-binding folder are copied flat into depArtifacts. A later AAR
        // in mainAars order overwrites a file with the same name.
        for (Path aar : mainAars) {
            Path db = aar.resolve("data-binding");
            if (Files.isDirectory(db)) {
                try (Stream<Path> s = Files.list(db)) {
                    for (Path f : (Iterable<Path>) s::iterator)
                        Files.copy(f, depArtifacts.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            Path log = aar.resolve("data-binding-base-class-log");
            if (Files.isDirectory(log)) depClassLogDirs.add(log.toFile());
        }
        List<File> infoFiles;
        try (Stream<Path> s = Files.list(layoutInfo)) {
            // Sorted so the data binding tools see the layout-info files in the same order on
            // every run.
            infoFiles = s.map(Path::toFile).sorted().collect(Collectors.toList());
        }
        LayoutInfoInput.Args dbArgs = new LayoutInfoInput.Args(
                infoFiles, List.of(), layoutInfo.toFile(), depClassLogDirs,
                classLog.toFile(), baseLog.toFile(), pkg, false,
                null, true,
                false, true);
        new BaseDataBinder(new LayoutInfoInput(dbArgs), null)
                .generateAll(new DataBindingBuilder.GradleFileWriter(baseSrc.toString()));
        System.out.println("[android] data binding: " + infoFiles.size() + " binding layout(s), base classes in " + baseSrc);
        Path rDir = out.resolve("generated-sources/r");
        Path apDir = out.resolve("android");
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Files.createDirectories(apDir);
        // aapt runs after data binding because its first resource folder is strippedRes. The
        // executable defaults to "aapt" on the PATH when no aapt option is given.
        List<String> cmd = new ArrayList<>(List.of(opts.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "--no-version-vectors",
                "--min-sdk-version", opt("minSdk"), "--target-sdk-version", opt("targetSdk"),
                "-M", opt("manifest"),
                "-I", opt("frameworkRes"),
                "-J", rDir.toString(),
                "-F", apDir.resolve("app.ap_").toString(),
                "-S", strippedRes.toString()));
        // A sorted set removes duplicate library packages and keeps --extra-packages in a stable
        // order.
        TreeSet<String> extraPackages = new TreeSet<>();
        int fixes = 0;
        for (Path aar : mainAars) {
            Path res = aar.resolve("res");
            if (Files.isDirectory(res)) {
                // Rewrites the unpacked copy in place before aapt reads it. The AAR files
                // themselves are untouched.
                fixes += sanitizeForAapt1(res);
                cmd.add("-S");
                cmd.add(res.toString());
            }
            Path rtxt = aar.resolve("R.txt");
            // Only an AAR with a non-empty R.txt adds its package. Packages equal to the app's, or
            // with no manifest package, are skipped.
            if (Files.isRegularFile(rtxt) && Files.size(rtxt) > 0) {
                String libPkg = manifestPackage(aar.resolve("AndroidManifest.xml"));
                if (libPkg != null && !libPkg.equals(pkg)) extraPackages.add(libPkg);
            }
        }
        if (!extraPackages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", extraPackages));
        }
        Path assets = Paths.get(opt("assets"));
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        System.out.println("[android] aapt1 compatibility rewrites in AAR res: " + fixes);
        // Written before aapt runs, so the command can be found when aapt fails. Joined with
        // backslash-newline so it can be pasted into a shell.
        Files.writeString(apDir.resolve("aapt-command.txt"), String.join(" \\\n  ", cmd) + "\n");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Reads all output before waitFor, which drains the merged stdout and stderr pipe so aapt
        // cannot block on a full buffer.
        String aaptOut = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println(aaptOut);
            throw new IllegalStateException("aapt failed (exit " + rc + "), command in " + apDir.resolve("aapt-command.txt"));
        }
        System.out.println("[android] aapt: R for " + pkg + " + " + extraPackages.size() + " library package(s), "
                + apDir.resolve("app.ap_") + " (" + (System.currentTimeMillis() - t0) + " ms total)");
    }

    /**
     * outRoot is emptied even when dir is missing, and in that case the result is an empty list.
     * Each AAR unpacks into a folder named after its file, so core-1.0.aar goes to core-1.0.
     */
    static List<Path> unpackAll(Path dir, Path outRoot) throws IOException {
        deleteTree(outRoot);
        Files.createDirectories(outRoot);
        List<Path> result = new ArrayList<>();
        if (!Files.isDirectory(dir)) return result;
        List<Path> aars;
        try (Stream<Path> s = Files.list(dir)) {
            aars = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path target = outRoot.resolve(name);
            unzip(aar, target);
            result.add(target);
        }
        // Puts every folder whose name starts with "material-" first, then sorts by name. For
        // example, [appcompat, core, material-x] becomes [material-x, appcompat, core], and that
        // order decides the -S order and which copied file wins.
        result.sort(Comparator.comparing((Path x) -> x.getFileName().toString().startsWith("material-") ? 0 : 1)
                .thenComparing(x -> x.getFileName().toString()));
        return result;
    }

    static void unzip(Path zip, Path target) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Any entry whose normalized path leaves target, such as "../x", stops the whole
                // unpack with an IOException.
                Path f = target.resolve(e.getName()).normalize();
                if (!f.startsWith(target)) throw new IOException("bad entry " + e.getName());
                if (e.isDirectory()) {
                    Files.createDirectories(f);
                } else {
                    // The parent folder is created for each file because an archive need not list
                    // folder entries first. Files.copy reads only the current entry from the
                    // stream.
                    Files.createDirectories(f.getParent());
                    Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    static final Pattern ATTR_TAG = Pattern.compile("<attr\\b[^>]*>");
    static final Pattern FORMAT_ATTR = Pattern.compile("\\s+format=\"[^\"]*\"");

    static int sanitizeForAapt1(Path res) throws IOException {
        int count = 0;
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String text = Files.readString(f);
            if (!f.getParent().getFileName().toString().startsWith("values")) {
                // The limit of -1 keeps trailing empty parts, so the part count minus one equals
                // the number of occurrences: two references give three parts, so 2.
                int refs = text.split("\"@id/", -1).length - 1;
                if (refs > 0) {
                    Files.writeString(f, text.replace("\"@id/", "\"@+id/"));
                    count += refs;
                }
                continue;
            }
            Matcher m = ID_TAG.matcher(text);
            StringBuilder sb = new StringBuilder();
            int n = 0;
            // quoteReplacement keeps a $ or \ in a name from being read as a group reference.
            while (m.find()) { m.appendReplacement(sb, Matcher.quoteReplacement("<item type=\"id\" name=\"" + m.group(1) + "\"/>")); n++; }
            m.appendTail(sb);
            text = sb.toString();
            m = ATTR_TAG.matcher(text);
            sb = new StringBuilder();
            while (m.find()) {
                String tag = m.group();
                // For example, <attr name="android:textColor" format="color"/> becomes <attr
                // name="android:textColor"/>. Attr tags outside the android: namespace keep their
                // format.
                if (tag.contains("name=\"android:") && FORMAT_ATTR.matcher(tag).find()) {
                    tag = FORMAT_ATTR.matcher(tag).replaceAll("");
                    n++;
                }
                m.appendReplacement(sb, Matcher.quoteReplacement(tag));
            }
            m.appendTail(sb);
            if (n > 0) {
                Files.writeString(f, sb.toString());
                count += n;
            }
        }
        return count;
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.isRegularFile(manifest)) return null;
        // Takes the first package="..." anywhere in the text, and returns null when the file is
        // missing or has no match.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts every child before its parent, so a/b/c is deleted before a/b,
            // and a/b before a.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
