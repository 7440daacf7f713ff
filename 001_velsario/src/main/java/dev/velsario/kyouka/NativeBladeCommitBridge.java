/*
 * Patches SlashBlade's updateComboSeq(LivingEntity, ResourceLocation) with ASM so it calls
 * NativeBladeActionObserver.committed. The call goes right after the method's single
 * setLastActionTime(long) call on ISlashBladeState. Transformation fails loudly with
 * IllegalStateException if the method is absent, or if the commit call is absent or appears more
 * than once.
 */
package dev.velsario.kyouka;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/** Adds only an observation call right after SlashBlade's combo commit site. */
public final class NativeBladeCommitBridge {
    public static void install(ClassNode classNode) {
        String state = "mods/flammpfeil/slashblade/capability/slashblade/ISlashBladeState";
        for (MethodNode method : classNode.methods) {
            if (!method.name.equals("updateComboSeq")
                    || !method.desc.equals("(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/resources/ResourceLocation;)V"))
                continue;
            MethodInsnNode commit = null;
            // Scans the whole method instead of stopping at the first match, so a duplicate commit
            // site is detected.
            for (var iterator = method.instructions.iterator(); iterator.hasNext();) {
                AbstractInsnNode instruction = iterator.next();
                if (instruction instanceof MethodInsnNode call
                        && call.owner.equals(state)
                        && call.name.equals("setLastActionTime")
                        && call.desc.equals("(J)V")) {
                    if (commit != null) throw new IllegalStateException("Ambiguous native combo commit site");
                    commit = call;
                }
            }
            if (commit == null) throw new IllegalStateException("Missing native combo commit site");
            InsnList observer = new InsnList();
            // Pushes slot 1 (the LivingEntity parameter), then slot 0 (passed as the blade state),
            // matching committed's argument order.
            observer.add(new VarInsnNode(Opcodes.ALOAD, 1));
            observer.add(new VarInsnNode(Opcodes.ALOAD, 0));
            observer.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
                    "dev/velsario/kyouka/NativeBladeActionObserver",
                    "committed",
                    "(Lnet/minecraft/world/entity/LivingEntity;L" + state + ";)V",
                    false));
            // Inserting after the call means the observer runs once the last action time has been
            // set.
            method.instructions.insert(commit, observer);
            // The inserted code pushes two references, so the stack must allow at least two; a
            // larger existing value is kept.
            method.maxStack = Math.max(method.maxStack, 2);
            // Only the first matching method is patched.
            return;
        }
        throw new IllegalStateException("Missing native updateComboSeq method");
    }

    private NativeBladeCommitBridge() {}
}
