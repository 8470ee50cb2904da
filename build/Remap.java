/*
 * Copies a jar entry by entry from the first argument to the second. Each entry whose name ends in
 * .class goes through an ASM ClassRemapper, and every other entry is written byte for byte.
 */
import java.io.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/** Rewrites the old support-library names in a classes.jar to their androidx classes: Remap in.jar out.jar */
public class Remap {
    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper(Opcodes.ASM9) {
            @Override
            public String map(String name) {
                // This is substring replacement, so a nested class of RecyclerView is renamed too.
                // A name matching none of the three patterns comes back unchanged.
                return name.replace("android/support/v4/view/", "androidx/core/view/")
                        .replace("android/support/v4/widget/", "androidx/core/widget/")
                        .replace("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // With flags 0, frames and max sizes are copied as read, not recomputed.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                // A fresh entry carries only the name, so its sizes come from the rewritten bytes.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
            }
        }
    }
}
