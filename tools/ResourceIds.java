/*
 * Both modes start from ids(), which reads a given R.java into type/name keys mapped to hex id
 * text. write() scans res itself, taking file resources from folder and file names and value
 * resources from tags in values files, and emits a public entry for each given key it finds there;
 * styleName() turns R's underscored style names back into dotted ones. The check mode reads the
 * made R.java the same way and exits with status 1 when a key present in both has a different id.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: keeps the ids of the given R (src/main/ids) in the R that aapt makes.
 * "write R.java res public.xml": pins, through public.xml, each given id whose resource res/ defines.
 * "check R.java made/R.java": fails when a given id has moved in the made R.
 */
public class ResourceIds {
    /**
     * Matches only a class whose body holds no braces, such as a nested R.string; group 2 is that
     * body.
     */
    private static final Pattern CLASS = Pattern.compile("class (\\w+)\\s*\\{([^{}]*)\\}");
    /**
     * Only hex-initialised fields are taken, and the value is kept as the literal's text.
     */
    private static final Pattern FIELD = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)\\s*;");

    public static void main(String[] args) throws IOException {
        Map<String, String> given = ids(Path.of(args[1]));
        // Any first argument other than "write" runs the check, with args[2] as the made R.java.
        if (args[0].equals("write")) {
            write(given, Path.of(args[2]), Path.of(args[3]));
        } else {
            Map<String, String> made = ids(Path.of(args[2]));
            List<String> moved = new ArrayList<>();
            for (Map.Entry<String, String> e : given.entrySet()) {
                String now = made.get(e.getKey());
                // An id absent from the made R is not counted as moved; case is ignored, so
                // 0x7F010000 equals 0x7f010000.
                if (now != null && !now.equalsIgnoreCase(e.getValue())) {
                    moved.add(e.getKey() + " " + e.getValue() + " -> " + now);
                }
            }
            if (!moved.isEmpty()) {
                System.err.println("Given resource ids moved: " + moved);
                System.exit(1);
            }
        }
    }

    /** type/name -> id of every int member of R but the styleables. */
    static Map<String, String> ids(Path r) throws IOException {
        Map<String, String> ids = new LinkedHashMap<>();
        Matcher c = CLASS.matcher(Files.readString(r));
        while (c.find()) {
            // An R with no nested classes would match as a whole, so it is skipped like styleable.
            if (c.group(1).equals("styleable") || c.group(1).equals("R")) {
                continue;
            }
            Matcher f = FIELD.matcher(c.group(2));
            while (f.find()) {
                // Field app_name = 0x7f0f0001 in class string gives "string/app_name" ->
                // "0x7f0f0001"; a repeated key keeps its first position but takes the last value.
                ids.put(c.group(1) + "/" + f.group(1), f.group(2));
            }
        }
        return ids;
    }

    static void write(Map<String, String> given, Path res, Path out) throws IOException {
        Set<String> defined = new TreeSet<>();
        Set<String> declaredIds = new TreeSet<>();
        Set<String> usedIds = new TreeSet<>();
        // Without a res folder nothing is defined, so the output holds an empty resources element.
        if (Files.isDirectory(res)) {
            try (Stream<Path> files = Files.walk(res)) {
                for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    String dir = p.getParent().getFileName().toString();
                    // Qualifiers are dropped: drawable-hdpi gives drawable, values-zh gives
                    // values.
                    String type = dir.split("-")[0];
                    // The name ends at the first dot, so ic_frame.9.png gives ic_frame.
                    String name = p.getFileName().toString().replaceFirst("\\..*$", "");
                    String text = p.toString().endsWith(".xml") ? Files.readString(p) : "";
                    if (!type.equals("values")) {
                        defined.add(type + "/" + name);
                    } else {
                        Matcher m = Pattern.compile("<(\\w+(?:-\\w+)?)\\s+name=\"([\\w.]+)\"(?:\\s+type=\"(\\w+)\")?").matcher(text);
                        while (m.find()) {
                            // A type attribute right after the name overrides the tag;
                            // string-array and integer-array both map to array.
                            String t = m.group(3) != null ? m.group(3) : m.group(1).replaceFirst("^(string|integer)-array$", "array");
                            // Dots become underscores so styles compare with R's field names.
                            String n = t.equals("style") ? m.group(2).replace('.', '_') : m.group(2);
                            defined.add(t + "/" + n);
                            if (t.equals("id")) {
                                declaredIds.add(n);
                            }
                        }
                        // The pattern above needs name right after the tag, so an item with type
                        // before name is only caught here.
                        Matcher i = Pattern.compile("<item\\s+type=\"id\"\\s+name=\"(\\w+)\"").matcher(text);
                        while (i.find()) {
                            defined.add("id/" + i.group(1));
                            declaredIds.add(i.group(1));
                        }
                    }
                    // Ids created with @+id in any XML, layouts included, count as defined.
                    Matcher u = Pattern.compile("@\\+id/(\\w+)").matcher(text);
                    while (u.find()) {
                        defined.add("id/" + u.group(1));
                        usedIds.add(u.group(1));
                    }
                }
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, String> e : given.entrySet()) {
            if (!defined.contains(e.getKey())) {
                continue;
            }
            String[] tn = e.getKey().split("/");
            // An id that values does not declare gets an item declaration ahead of its public
            // entry.
            if (tn[0].equals("id") && !declaredIds.contains(tn[1])) {
                xml.append("  <item type=\"id\" name=\"").append(tn[1]).append("\"/>\n");
            }
            // public.xml needs the dotted style name, while the key holds R's underscored form.
            String name = tn[0].equals("style") ? styleName(res, tn[1]) : tn[1];
            xml.append("  <public type=\"").append(tn[0]).append("\" name=\"").append(name)
                    .append("\" id=\"").append(e.getValue()).append("\"/>\n");
        }
        Files.createDirectories(out.toAbsolutePath().getParent());
        Files.writeString(out, xml.append("</resources>\n"), StandardCharsets.UTF_8);
    }

    /** A style's name as values/ spells it (R turns its dots into underscores). */
    static String styleName(Path res, String field) throws IOException {
        // Returns the first style met in walk order whose name, with dots made underscores, equals
        // the field; names differing only by dot or underscore collide.
        try (Stream<Path> files = Files.walk(res)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml"))::iterator) {
                Matcher m = Pattern.compile("<style\\s+name=\"([\\w.]+)\"").matcher(Files.readString(p));
                while (m.find()) {
                    if (m.group(1).replace('.', '_').equals(field)) {
                        return m.group(1);
                    }
                }
            }
        }
        // No such style: the field is used unchanged.
        return field;
    }
}
