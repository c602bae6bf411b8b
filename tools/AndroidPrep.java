// Android build steps Maven has no plugin for; run by exec-maven-plugin in generate-sources.
//  1. unpack classes.jar (and libs/*.jar) of every AAR that maven-dependency-plugin copied:
//     main AARs into target/classes, test-only AARs into target/test-classes;
//  2. unpack their res/ and patch what aapt 1 with the API 29 framework-res.apk can't read
//     (android:lStar, API 31);
//  3. write res/values/public.xml from the hand-written app R.java, so that aapt gives the
//     app's resources exactly the ids that R.java holds;
//  4. aapt package: app res + all AAR res -> target/android/resources.ap_, and R.java files
//     for the custom package (com.dorlaren.core) and every AAR package that has resources
//     (never for the manifest package: its R is the hand-written one);
//  5. write com/android/tools/test_config.properties for Robolectric.
// Usage: java tools/AndroidPrep.java <basedir> <app R.java> <custom package> <framework-res.apk> <aapt>
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidPrep {
  public static void main(String[] a) throws Exception {
    Path base = Paths.get(a[0]).toAbsolutePath(), target = base.resolve("target");
    Path appR = base.resolve(a[1]);
    String customPackage = a[2];
    Path frameworkRes = Paths.get(a[3]);
    String aapt = a[4];
    Path work = target.resolve("android");
    Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
    Path genSrc = target.resolve("generated-sources/aapt");
    if (!Files.exists(frameworkRes))
      throw new IllegalStateException(frameworkRes + " missing: apt-get install aapt android-framework-res");
    deleteTree(work.resolve("aar-res")); deleteTree(work.resolve("app-res")); deleteTree(genSrc);

    // 1 + 2: AARs
    Set<String> mainAars = list(work.resolve("aar-main"));
    List<Path> resDirs = new ArrayList<>();
    TreeSet<String> rPackages = new TreeSet<>();
    for (String name : list(work.resolve("aar-test"))) {
      Path aar = work.resolve("aar-test").resolve(name);
      Path classesOut = mainAars.contains(name) ? classes : testClasses;
      Path resOut = work.resolve("aar-res").resolve(name.replaceAll("\\.aar$", ""));
      String pkg = null;
      boolean hasSymbols = false;
      try (ZipFile z = new ZipFile(aar.toFile())) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            try (InputStream in = z.getInputStream(e)) { unjar(in, classesOut); }
          } else if (n.startsWith("res/")) {
            Path out = resOut.resolve(n);
            Files.createDirectories(out.getParent());
            try (InputStream in = z.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
          } else if (n.equals("AndroidManifest.xml")) {
            String m = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
            Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
            if (pm.find()) pkg = pm.group(1);
          } else if (n.equals("R.txt")) {
            hasSymbols = z.getInputStream(e).readAllBytes().length > 0;
          }
        }
      }
      if (Files.isDirectory(resOut.resolve("res"))) {
        patchForAapt1(resOut.resolve("res"));
        resDirs.add(resOut.resolve("res"));
      }
      if (pkg != null && hasSymbols) rPackages.add(pkg);
    }

    // 3: app res + public.xml generated from the hand-written R.java
    Path appRes = work.resolve("app-res");
    copyTree(base.resolve("src/main/res"), appRes);
    String appPackage = writePublicXml(appR, appRes.resolve("values/public.xml"));
    rPackages.remove(appPackage);
    rPackages.remove(customPackage);

    // 4: aapt
    Files.createDirectories(genSrc);
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "--no-version-vectors", "--min-sdk-version", "24", "--target-sdk-version", "35",
        "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
        "-I", frameworkRes.toString(),
        "-F", work.resolve("resources.ap_").toString(),
        "-J", genSrc.toString(),
        "--custom-package", customPackage));
    if (!rPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", rPackages)); }
    cmd.add("-S"); cmd.add(appRes.toString());
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) {
      System.err.println(out);
      throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    }
    // androidx.core's ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar,
    // which the lStar patch removed: alias it to the app-namespace lStar so the field exists.
    try (Stream<Path> s = Files.walk(genSrc)) {
      for (Path r : s.filter(x -> x.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
        String t = Files.readString(r);
        if (t.contains("int ColorStateListItem_lStar") && !t.contains("int ColorStateListItem_android_lStar"))
          Files.writeString(r, t.replaceFirst("(\\n(\\s*)public static final int ColorStateListItem_lStar\\s*=)",
              "\n$2public static final int ColorStateListItem_android_lStar = R.styleable.ColorStateListItem_lStar;$1"));
      }
    }
    Path stray = genSrc.resolve(appPackage.replace('.', '/')).resolve("R.java");
    if (Files.exists(stray)) throw new IllegalStateException("aapt wrote " + stray + ", which would clash with " + appR);

    // 5: Robolectric build-system config (read by org.robolectric.internal.DefaultManifestFactory)
    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Properties props = new Properties();
    props.setProperty("android_merged_manifest", base.resolve("src/main/AndroidManifest.xml").toString());
    props.setProperty("android_resource_apk", work.resolve("resources.ap_").toString());
    props.setProperty("android_custom_package", appPackage);
    try (OutputStream o = Files.newOutputStream(cfg)) { props.store(o, "written by tools/AndroidPrep.java"); }
    System.out.println("[android-prep] " + resDirs.size() + " AAR res dirs linked, R classes for "
        + customPackage + " + " + rPackages.size() + " library packages");
  }

  // AAR resources are written for aapt2; aapt 1 (Debian's) needs two fixes:
  //  - it only knows the attributes of framework-res.apk (API 29): androidx.core declares
  //    <attr name="android:lStar"/> (API 31) in a styleable; drop that reference;
  //  - it doesn't know the short form <id name="x"/>: write <item type="id" name="x"/>.
  static void patchForAapt1(Path res) throws IOException {
    try (Stream<Path> s = Files.walk(res)) {
      for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
        String t = Files.readString(f), o = t;
        t = t.replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "")
             .replaceAll("\\s+android:lStar=\"[^\"]*\"", "")
             .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
             .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        if (!t.equals(o)) Files.writeString(f, t);
      }
    }
  }

  // R.java: "public static final class string {" ... "public static int name = 0x7f0e002a;"
  static String writePublicXml(Path rJava, Path publicXml) throws IOException {
    String src = Files.readString(rJava);
    Matcher pm = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE).matcher(src);
    if (!pm.find()) throw new IllegalStateException("no package in " + rJava);
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from "
        + rJava.getFileName() + " by tools/AndroidPrep.java -->\n<resources>\n");
    Matcher cm = Pattern.compile("class\\s+(\\w+)\\s*\\{((?:[^{}]++|\\{\\})*+)\\}").matcher(src);
    Pattern field = Pattern.compile("static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)\\s*;");
    int n = 0;
    while (cm.find()) {
      String type = cm.group(1);
      if (type.equals("R") || type.equals("styleable")) continue;
      Matcher fm = field.matcher(cm.group(2));
      while (fm.find()) {
        // R field names use '_' where resource names may have '.', as in styles: Theme_Customer
        String name = type.equals("style") ? fm.group(1).replace('_', '.') : fm.group(1);
        sb.append("  <public type=\"").append(type).append("\" name=\"").append(name)
          .append("\" id=\"").append(fm.group(2)).append("\"/>\n");
        n++;
      }
    }
    Files.createDirectories(publicXml.getParent());
    Files.writeString(publicXml, sb.append("</resources>\n"));
    System.out.println("[android-prep] " + n + " fixed ids from " + rJava.getFileName());
    return pm.group(1);
  }

  static void unjar(InputStream in, Path dest) throws IOException {
    ZipInputStream z = new ZipInputStream(in);
    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
      String n = e.getName();
      if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) continue;
      Path out = dest.resolve(n).normalize();
      if (!out.startsWith(dest)) continue;
      Files.createDirectories(out.getParent());
      Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static Set<String> list(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return new TreeSet<>();
    try (Stream<Path> s = Files.list(dir)) {
      return s.map(x -> x.getFileName().toString()).filter(x -> x.endsWith(".aar")).collect(Collectors.toCollection(TreeSet::new));
    }
  }

  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      for (Path f : s.collect(Collectors.toList())) {
        Path t = to.resolve(from.relativize(f).toString());
        if (Files.isDirectory(f)) Files.createDirectories(t);
        else Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
    }
  }
}
