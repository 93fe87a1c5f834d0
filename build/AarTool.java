/*
 * Copies the compiled classes of Android library archives into the Maven output folders and, in
 * main mode, has aapt build the resource package and R sources. main walks target/aar/main or
 * target/aar/test in sorted order and streams each archive's jars through unjar. In main mode it
 * also extracts each archive's res/ tree to its own folder and reads the manifest's package
 * attribute. It then passes those folders and packages to one aapt run, and a failed aapt run
 * stops the build.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step, run by exec-maven-plugin with the JDK's single-file launcher.
 * "main": puts each compile AAR's classes into target/classes and runs aapt over src/main/res and
 * the AARs' res/, making R for the app and for every library package that has resources.
 * "test": puts each test AAR's classes into target/test-classes.
 */
public class AarTool {
    public static void main(String[] args) throws Exception {
        // Only the exact string "main" selects main mode; any other first argument behaves as test
        // mode, and args[1] is the project base directory.
        boolean main = args[0].equals("main");
        Path base = Paths.get(args[1]);
        Path target = base.resolve("target");
        Path out = target.resolve(main ? "classes" : "test-classes");
        List<Path> aars;
        try (Stream<Path> s = Files.walk(target.resolve("aar").resolve(main ? "main" : "test"))) {
            // Sorting fixes the order of the archives, so the numbered extraction folders and the
            // order of the -S arguments are the same on every run.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        int n = 0;
        for (Path aar : aars) {
            // Each archive gets its own numbered folder, for example target/aar-res/2 for the
            // third in sorted order, so same-named resources from two libraries do not overwrite
            // each other.
            Path resOut = target.resolve("aar-res").resolve(String.valueOf(n++));
            String manifest = null;
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String name = e.getName();
                    // The main classes.jar and any jar under libs/ are flattened into one output
                    // folder, and a later class of the same name replaces an earlier one.
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), out);
                    } else if (main && name.equals("AndroidManifest.xml")) {
                        manifest = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                    } else if (main && name.startsWith("res/") && !e.isDirectory()) {
                        Path file = resOut.resolve(name);
                        Files.createDirectories(file.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
                        }
                        hasRes = true;
                    }
                }
            }
            // An archive adds its res folder only if it has both resources and a manifest; if the
            // manifest has no package attribute, the folder is still added but no R package is
            // named for it.
            if (hasRes && manifest != null) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find()) packages.add(m.group(1));
                resDirs.add(resOut.resolve("res").toString());
            }
        }
        if (!main) return;

        Path rDir = target.resolve("generated-sources").resolve("r");
        Files.createDirectories(rDir);
        // The app's own res folder is the first -S, and --auto-add-overlay lets the library
        // folders after it add resources the app does not define.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        cmd.add("--extra-packages");
        // The packages are joined with colons; with no library packages this argument is an empty
        // string.
        cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's output to the build log, and a nonzero exit code becomes an
        // exception that fails the exec step.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /**
     * Reads the nested jar straight from the archive stream without a temporary file, and keeps
     * only .class entries, so other resources inside the jars are dropped.
     */
    private static void unjar(InputStream jar, Path out) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
            Path file = out.resolve(e.getName());
            Files.createDirectories(file.getParent());
            // Files.copy reads only the current entry, because the ZipInputStream reports end of
            // stream at each entry's boundary.
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
