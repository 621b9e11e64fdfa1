/*
 * Turns the listed AARs into classes and linked resources, skipping everything when the stored AAR
 * list matches and the resource package is newer than src/main. Otherwise main reads each AAR
 * once, copying its jar classes if the list changed and holding its resource files in memory while
 * it gathers macros from all of them. Only then are the files written through fix, so a macro from
 * one AAR can fill a reference in another. Finally run calls aapt with the lStar stub as an extra
 * include, and the list and a timestamp are stored for the next check.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
 * Build helper run by the exec plugin (Maven cannot unpack AARs): puts the classes of the AARs
 * that target/aar.classpath lists into target/classes, copies their resources into
 * target/aar-res with the fixes aapt v1 needs, and links them with src/main/res into the R
 * sources (target/generated-sources/r) and the resource package Robolectric loads
 * (target/resources.ap_). Does nothing when none of its inputs changed.
 */
public class AndroidRes {
    static final Path TARGET = Paths.get("target");
    static final Path AAR_RES = TARGET.resolve("aar-res");
    static final Path APK = TARGET.resolve("resources.ap_");
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final Pattern VERSIONED = Pattern.compile("-v(\\d+)(-|$)");
    /**
     * DOTALL and the lazy body let a macro span lines yet stop at its own end tag.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);

    public static void main(String[] args) throws Exception {
        String classpath = Files.readString(TARGET.resolve("aar.classpath")).trim();
        Path listed = AAR_RES.resolve("aar.classpath");
        // A missing or different stored list forces both class extraction and linking.
        boolean aarsChanged = !Files.exists(listed) || !Files.readString(listed).equals(classpath);
        // Even with an unchanged list, work is skipped only when the package exists and nothing
        // under src/main, Java aside, is newer.
        if (!aarsChanged && Files.exists(APK) && newest(Paths.get("src/main")) <= Files.getLastModifiedTime(APK).toMillis()) {
            return;
        }
        List<Path> aars = new ArrayList<>();
        // Drops blank entries, such as the single one an empty list splits into.
        for (String p : classpath.split(File.pathSeparator)) {
            if (!p.isEmpty()) aars.add(Paths.get(p));
        }
        Set<String> packages = new LinkedHashSet<>();
        List<Path> resDirs = new ArrayList<>();
        Map<String, String> macros = new LinkedHashMap<>();
        Map<Path, byte[]> resFiles = new LinkedHashMap<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path res = AAR_RES.resolve(name).resolve("res");
            String pkg = null;
            boolean hasR = false;
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        // Jars are extracted only after the list changed; the outer stream yields
                        // just this entry's bytes, so the nested one reads exactly this jar.
                        if (aarsChanged) unzip(new ZipInputStream(new NonClosing(zip)), TARGET.resolve("classes"));
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) pkg = m.group(1);
                    } else if (n.equals("R.txt")) {
                        // An empty R.txt has no symbols, so that library gets no R class.
                        hasR = zip.readAllBytes().length > 0;
                    } else if (n.startsWith("res/") && !isVersionedAbove29(n)) {
                        byte[] data = zip.readAllBytes();
                        Path out = res.resolve(n.substring(4));
                        if (n.endsWith(".xml")) {
                            // Macros from all AARs are gathered before any write; a later one of
                            // the same name wins.
                            Matcher m = MACRO.matcher(new String(data, StandardCharsets.UTF_8));
                            while (m.find()) macros.put(m.group(1), m.group(2).trim());
                        }
                        resFiles.put(out, data);
                    }
                }
            }
            if (pkg != null && hasR) packages.add(pkg);
            // resFiles spans all AARs so far; the prefix test asks whether this AAR contributed
            // any file.
            if (resFiles.keySet().stream().anyMatch(p -> p.startsWith(res))) resDirs.add(res);
        }
        for (Map.Entry<Path, byte[]> f : resFiles.entrySet()) {
            Path out = f.getKey();
            Files.createDirectories(out.getParent());
            byte[] data = f.getValue();
            if (out.toString().endsWith(".xml")) {
                // Directories named values, values-night and so on get the values rewrites.
                data = fix(new String(data, StandardCharsets.UTF_8), out.getParent().getFileName().toString().startsWith("values"), macros)
                        .getBytes(StandardCharsets.UTF_8);
            }
            Files.write(out, data);
        }
        Path stub = lStarStub();
        Files.createDirectories(TARGET.resolve("generated-sources/r"));
        // --auto-add-overlay lets the library -S directories add resources the app lacks, not only
        // override them.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-I", stub.toString(),
                "-J", TARGET.resolve("generated-sources/r").toString(), "-F", APK.toString(), "-S", "src/main/res"));
        if (Files.isDirectory(Paths.get("src/main/assets"))) cmd.addAll(List.of("-A", "src/main/assets"));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        run(cmd);
        // Written only after aapt succeeds, so a failed run is redone in full next time.
        Files.writeString(listed, classpath);
        Files.setLastModifiedTime(APK, FileTime.fromMillis(System.currentTimeMillis()));
    }

    static boolean isVersionedAbove29(String entry) {
        // The directory is the segment after res/, empty for a file directly in res/. Example:
        // res/values-v31/values.xml gives values-v31, version 31, so it is skipped;
        // res/drawable-v21/a.xml is kept.
        String dir = entry.substring(4, Math.max(4, entry.indexOf('/', 4)));
        Matcher m = VERSIONED.matcher(dir);
        return m.find() && Integer.parseInt(m.group(1)) >= 30;
    }

    /** The text fixes that let aapt v1 read newer library resources. */
    static String fix(String xml, boolean values, Map<String, String> macros) {
        xml = MACRO.matcher(xml).replaceAll("");
        for (Map.Entry<String, String> m : macros.entrySet()) {
            // Only a reference that ends an attribute value or fills an element's text is replaced
            // by the macro's value.
            xml = xml.replace("@macro/" + m.getKey() + "\"", m.getValue() + "\"").replace(">@macro/" + m.getKey() + "<", ">" + m.getValue() + "<");
        }
        if (values) {
            // Empty id elements become id items, format is dropped from redeclared android: attrs,
            // and a dimen ending in %, such as 50%, becomes a fraction item.
            xml = xml.replaceAll("<id(\\s+name=\"[^\"]*\")\\s*/>", "<item type=\"id\"$1/>")
                    .replaceAll("<id(\\s+name=\"[^\"]*\")\\s*>\\s*</id>", "<item type=\"id\"$1/>")
                    .replaceAll("(<attr\\s+name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr\\s+format=\"[^\"]*\"(\\s+name=\"android:[^\"]*\")", "<attr$1")
                    .replaceAll("<dimen(\\s+name=\"[^\"]*\")\\s*>([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\"$1>$2</item>");
        } else {
            // Elsewhere @id/ becomes @+id/, so aapt creates ids that no values file declares.
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }

    /** A package "android" holding only attr lStar (newer than framework-res), under its real id. */
    static Path lStarStub() throws IOException, InterruptedException {
        Path dir = AAR_RES.resolve("android-stub");
        Path apk = AAR_RES.resolve("android-stub.apk");
        // Built once; the stub apk is reused until deleted.
        if (Files.exists(apk)) return apk;
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/attrs.xml"), "<resources>\n<attr name=\"lStar\" format=\"float\"/>\n"
                + "<public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/>\n</resources>\n");
        // -x gives the package the framework's id 0x01, so lStar gets the declared id.
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    static void run(List<String> cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output, stderr included, is read before waitFor, so aapt cannot stall on a full
        // pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        for (String line : out.split("\n")) {
            if (!line.isBlank() && !line.contains("entryCount") && !line.contains("entry count inconsistent")) System.out.println(line);
        }
        if (rc != 0) throw new IllegalStateException("aapt failed (" + rc + ")");
    }

    static long newest(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            // Directories' own times count too; the java subtree is left out of the check.
            return s.filter(p -> !p.startsWith(dir.resolve("java"))).mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
        }
    }

    static void unzip(ZipInputStream zip, Path dest) throws IOException {
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            // META-INF is skipped; a later jar overwrites files an earlier one wrote at the same
            // path.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = dest.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.write(out, zip.readAllBytes());
        }
    }

    /** Lets a nested ZipInputStream read an entry without closing the outer one. */
    static class NonClosing extends InputStream {
        /**
         * Forwards only the reads; close stays InputStream's own, which does nothing.
         */
        final InputStream in;
        NonClosing(InputStream in) { this.in = in; }
        @Override public int read() throws IOException { return in.read(); }
        @Override public int read(byte[] b, int off, int len) throws IOException { return in.read(b, off, len); }
    }
}
