// Build tool: rewrites android.support references in unpacked AAR classes to their androidx names
// (what Gradle's Jetifier does). Usage: java -cp asm.jar:asm-commons.jar Jetify.java <classesDir> <pkgPrefix>...
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Rewrites compiled classes in place so that references to old support-library types name their
 * androidx or Material counterparts. main walks each package folder given after the root argument
 * and sends every .class file through an ASM ClassRemapper driven by PREFIXES. It then writes the
 * bytes back over the file; DesignUtil.class also passes through NoCoordinatorCheck. Rewritten
 * names no longer start with any prefix, so a second run leaves them as they are.
 */
public class Jetify {
    /**
     * The table is iterated in insertion order and the first matching prefix wins, so specific
     * entries must come before broader ones. For example,
     * android/support/v4/view/ViewPager$LayoutParams becomes
     * androidx/viewpager/widget/ViewPager$LayoutParams. With the v4/view/ entry first, it would
     * become androidx/core/view/ViewPager$LayoutParams instead.
     */
    static final Map<String, String> PREFIXES = new LinkedHashMap<>();
    static {
        PREFIXES.put("android/support/annotation/", "androidx/annotation/");
        PREFIXES.put("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager");
        PREFIXES.put("android/support/v4/view/", "androidx/core/view/");
        PREFIXES.put("android/support/v4/content/", "androidx/core/content/");
        PREFIXES.put("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView");
        PREFIXES.put("android/support/v4/app/", "androidx/fragment/app/");
        PREFIXES.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
        PREFIXES.put("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout");
        PREFIXES.put("android/support/design/widget/", "com/google/android/material/appbar/");
    }

    public static void main(String[] args) throws IOException {
        Path root = Paths.get(args[0]);
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // Matching is plain text on internal names, so nested classes keep their suffix
                // after the replaced prefix. Names outside the table come back unchanged.
                for (Map.Entry<String, String> e : PREFIXES.entrySet()) {
                    if (name.startsWith(e.getKey())) {
                        return e.getValue() + name.substring(e.getKey().length());
                    }
                }
                return name;
            }
        };
        int classCount = 0;
        // Arguments after the root are package paths relative to it; one with no folder under the
        // root is skipped silently.
        for (int i = 1; i < args.length; i++) {
            Path dir = root.resolve(args[i]);
            if (!Files.isDirectory(dir)) {
                continue;
            }
            List<Path> classes;
            // All paths are collected and the walk stream is closed before any file is
            // overwritten.
            try (Stream<Path> s = Files.walk(dir)) {
                classes = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path p : classes) {
                ClassReader reader = new ClassReader(Files.readAllBytes(p));
                // Flags 0 keep the frames and stack sizes as they were read, which renaming does
                // not change.
                ClassWriter writer = new ClassWriter(0);
                ClassVisitor out = new ClassRemapper(writer, remapper);
                // Path.endsWith compares whole name elements, so only a file named exactly
                // DesignUtil.class matches, not one such as MyDesignUtil.class.
                if (p.endsWith("DesignUtil.class")) {
                    out = new NoCoordinatorCheck(out);
                }
                reader.accept(out, 0);
                Files.write(p, writer.toByteArray());
                classCount++;
            }
        }
        System.out.println("jetified " + classCount + " classes");
    }

    /**
     * SmartRefreshLayout's DesignUtil.checkCoordinatorLayout looks for the design library's
     * CoordinatorLayout/AppBarLayout, which this app doesn't have (on a device the call fails and is
     * caught). The JVM's verifier can't even link the method without those classes, so its body
     * becomes a plain return.
     */
    static class NoCoordinatorCheck extends ClassVisitor {
        NoCoordinatorCheck(ClassVisitor cv) {
            super(Opcodes.ASM9, cv);
        }

        @Override
        public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exceptions) {
            MethodVisitor mv = super.visitMethod(access, name, desc, sig, exceptions);
            if (!name.equals("checkCoordinatorLayout")) {
                return mv;
            }
            // super has already passed the method header on. A max locals of 3 must cover the
            // slots the method's arguments take, and a bare RETURN verifies only in a void method.
            mv.visitCode();
            mv.visitInsn(Opcodes.RETURN);
            mv.visitMaxs(0, 3);
            mv.visitEnd();
            // Returning null makes the reader skip the original code and its annotations, so only
            // the new body is written.
            return null;
        }
    }
}
