import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * A tiny "Jetifier": copies the entries of a jar into a folder and rewrites class references
 * by package prefix, e.g. android/support/v4/app/=androidx/fragment/app/ .
 * Run by the JDK's single-file source launcher (no compile step):
 *   java -cp asm.jar:asm-commons.jar tools/Jetify.java IN.jar OUT_DIR old/prefix/=new/prefix/ ...
 */
public class Jetify {
    public static void main(String[] args) throws Exception {
        Path in = Paths.get(args[0]);
        Path out = Paths.get(args[1]);
        Map<String, String> prefixes = new LinkedHashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            prefixes.put(kv[0], kv[1]);
        }
        Remapper remapper = new Remapper() {
            @Override
            public String map(String internalName) {
                for (Map.Entry<String, String> e : prefixes.entrySet()) {
                    if (internalName.startsWith(e.getKey())) {
                        return e.getValue() + internalName.substring(e.getKey().length());
                    }
                }
                return internalName;
            }
        };
        int classes = 0;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                byte[] bytes = zip.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassReader reader = new ClassReader(bytes);
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                    classes++;
                }
                String name = e.getName();
                if (name.endsWith(".class")) {
                    name = remapper.map(name.substring(0, name.length() - ".class".length())) + ".class";
                }
                Path target = out.resolve(name);
                Files.createDirectories(target.getParent());
                Files.write(target, bytes);
            }
        }
        System.out.println("Jetify: " + classes + " classes from " + in.getFileName() + " -> " + out);
    }
}
