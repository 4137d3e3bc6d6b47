package com.traktool.mixintale;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Stand-in for the MixinTale loader: a Java agent that reads the @Patch classes of a folder or jar
 * (its argument, or mods/ when the server jar starts it) and weaves them into their targets as
 * those load.
 */
public final class Weaver implements ClassFileTransformer, Opcodes {

    private static final String API = "Lcom/traktool/mixintale/api/";

    /** Patch classes by the internal name of the class they patch. */
    private final Map<String, List<ClassNode>> patchesByTarget = new HashMap<>();
    /** Targets by the internal name of the patch class, whose accessors read the target's fields. */
    private final Map<String, String> targetsByPatch = new HashMap<>();

    public static void premain(String path, Instrumentation instrumentation) throws IOException {
        Weaver weaver = new Weaver();
        try (Stream<Path> files = Files.walk(Path.of(path == null || path.isEmpty() ? "mods" : path))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                weaver.read(file, instrumentation);
            }
        } catch (NoSuchFileException e) {
            // No mods: the server runs unpatched.
        }
        instrumentation.addTransformer(weaver);
    }

    public static void agentmain(String path, Instrumentation instrumentation) throws IOException {
        premain(path, instrumentation);
    }

    /**
     * A jar is also added to the class path.
     */
    private void read(Path file, Instrumentation instrumentation) throws IOException {
        if (file.toString().endsWith(".class")) {
            readClass(Files.readAllBytes(file));
        } else if (file.toString().endsWith(".jar")) {
            JarFile jar = new JarFile(file.toFile());
            instrumentation.appendToSystemClassLoaderSearch(jar);
            for (JarEntry entry : Collections.list(jar.entries())) {
                if (entry.getName().endsWith(".class")) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        readClass(in.readAllBytes());
                    }
                }
            }
        }
    }

    private void readClass(byte[] bytes) {
        ClassNode patch = new ClassNode();
        new ClassReader(bytes).accept(patch, ClassReader.SKIP_CODE);
        AnnotationNode annotation = find(patch.invisibleAnnotations, "Patch");
        if (annotation != null) {
            String target = ((Type) annotation.values.get(1)).getInternalName();
            patchesByTarget.computeIfAbsent(target, name -> new ArrayList<>()).add(patch);
            targetsByPatch.put(patch.name, target);
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
            byte[] bytes) {
        List<ClassNode> patches = patchesByTarget.get(name);
        String target = targetsByPatch.get(name);
        if (patches == null && target == null) {
            return null;
        }
        try {
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, 0);
            for (ClassNode patch : patches != null ? patches : List.<ClassNode>of()) {
                weave(node, patch);
            }
            if (target != null) {
                fillAccessors(node, target);
            }
            // The inserted calls have no branches, so the original stack map frames still hold.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            node.accept(writer);
            return writer.toByteArray();
        } catch (RuntimeException e) {
            System.err.println("MixinTale: could not patch " + name + ": " + e);
            return null;
        }
    }

    private static void weave(ClassNode target, ClassNode patch) {
        for (MethodNode hook : patch.methods) {
            AnnotationNode accessor = find(hook.invisibleAnnotations, "Accessor");
            for (FieldNode field : accessor != null ? target.fields : List.<FieldNode>of()) {
                // The accessor reads the field from another class, so it must be public.
                if (field.name.equals(accessor.values.get(1))) {
                    field.access = field.access & ~(ACC_PRIVATE | ACC_PROTECTED) | ACC_PUBLIC;
                }
            }
            AnnotationNode prefix = find(hook.invisibleAnnotations, "Prefix");
            AnnotationNode postfix = find(hook.invisibleAnnotations, "Postfix");
            if (prefix == null && postfix == null) {
                continue;
            }
            String name = (String) (prefix != null ? prefix : postfix).values.get(1);
            boolean found = false;
            for (MethodNode method : target.methods) {
                if (!method.name.equals(name)) {
                    continue;
                }
                found = true;
                if (prefix != null) {
                    method.instructions.insert(call(patch, hook, method));
                } else {
                    for (AbstractInsnNode insn : method.instructions.toArray()) {
                        if (insn.getOpcode() >= IRETURN && insn.getOpcode() <= RETURN) {
                            method.instructions.insertBefore(insn, call(patch, hook, method));
                        }
                    }
                }
            }
            if (!found) {
                throw new IllegalStateException(patch.name + "." + hook.name + " names no method " + name);
            }
        }
    }

    /**
     * Loads the hook's arguments from the target method's locals, then calls the hook.
     */
    private static InsnList call(ClassNode patch, MethodNode hook, MethodNode method) {
        InsnList call = new InsnList();
        boolean isStatic = (method.access & ACC_STATIC) != 0;
        Type[] arguments = Type.getArgumentTypes(method.desc);
        for (int i = 0; i < Type.getArgumentTypes(hook.desc).length; i++) {
            List<AnnotationNode> annotations =
                    hook.invisibleParameterAnnotations != null ? hook.invisibleParameterAnnotations[i] : null;
            AnnotationNode arg = find(annotations, "Arg");
            if (arg != null) {
                int index = (Integer) arg.values.get(1);
                int local = isStatic ? 0 : 1;
                for (int j = 0; j < index; j++) {
                    local += arguments[j].getSize();
                }
                call.add(new VarInsnNode(arguments[index].getOpcode(ILOAD), local));
            } else { // @This
                call.add(new VarInsnNode(ALOAD, 0));
            }
        }
        call.add(new MethodInsnNode(INVOKESTATIC, patch.name, hook.name, hook.desc, false));
        return call;
    }

    /**
     * Replaces each accessor's body with a read of the target's field from its @This parameter.
     */
    private static void fillAccessors(ClassNode patch, String target) {
        for (MethodNode method : patch.methods) {
            AnnotationNode accessor = find(method.invisibleAnnotations, "Accessor");
            if (accessor == null) {
                continue;
            }
            Type type = Type.getReturnType(method.desc);
            method.instructions.clear();
            method.tryCatchBlocks.clear();
            method.localVariables = null;
            method.instructions.add(new VarInsnNode(ALOAD, 0));
            method.instructions.add(new FieldInsnNode(GETFIELD, target, (String) accessor.values.get(1),
                    type.getDescriptor()));
            method.instructions.add(new InsnNode(type.getOpcode(IRETURN)));
        }
    }

    private static AnnotationNode find(List<AnnotationNode> annotations, String name) {
        for (AnnotationNode annotation : annotations != null ? annotations : List.<AnnotationNode>of()) {
            if (annotation.desc.equals(API + name + ";")) {
                return annotation;
            }
        }
        return null;
    }
}
