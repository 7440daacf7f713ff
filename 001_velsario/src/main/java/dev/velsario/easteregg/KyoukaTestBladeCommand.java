/*
 * Registers an operator command that builds a Kyouka test blade and gives it to the caller. It
 * creates the default modular stack, fits an amethyst katana blade and an awakened soul
 * inscription, updates the identifier and derived state, applies the KYOUKA saya skin, and then
 * asks KyoukaAwakening to unlock it. The stack is only given to the player if the unlock succeeds.
 */
package dev.velsario.easteregg;

import dev.velsario.item.ModularSlashBladeItem;
import dev.velsario.registry.ModItems;
import dev.velsario.visual.SayaPresetSkin;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import se.mickelus.tetra.items.modular.IModularItem;

@Mod.EventBusSubscriber(modid = "blade_tetra")
public final class KyoukaTestBladeCommand {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("blade_tetra_test_kyouka")
                .requires(source -> source.m_6761_(2))
                .executes(context -> {
                    ServerPlayer viewer = context.getSource().m_81375_();
                    // Depends on the registered item being a ModularSlashBladeItem. Any other type
                    // would throw here.
                    ModularSlashBladeItem item = (ModularSlashBladeItem) ModItems.MODULAR_SLASHBLADE.get();
                    ItemStack stack = item.createDefaultStack();
                    IModularItem.putModuleInSlot(stack, "slashblade/blade",
                            "slashblade/katana_blade", "slashblade/katana_blade_material",
                            "katana_blade/amethyst");
                    IModularItem.putModuleInSlot(stack, "slashblade/inscription",
                            "slashblade/awakened_soul_inscription",
                            "slashblade/awakened_soul_inscription_material",
                            "awakened_soul_inscription/proudsoul_sphere");
                    // Runs after both modules are placed, so the identifier and the derived blade
                    // state reflect the final module set before skinning and unlocking.
                    IModularItem.updateIdentifier(stack);
                    item.syncDerivedBladeState(stack);
                    SayaPresetSkin.apply(stack, SayaPresetSkin.KYOUKA);
                    // On failure the built stack is dropped without reaching the player, and the
                    // command returns 0.
                    if (!KyoukaAwakening.unlockForDebug(stack)) {
                        context.getSource().m_81352_(Component.m_237115_("command.blade_tetra.kyouka_test.failure"));
                        return 0;
                    }
                    // If m_36054_ on the inventory returns false, the stack goes to m_36176_
                    // instead, so the player still receives it.
                    if (!viewer.m_150109_().m_36054_(stack)) {
                        viewer.m_36176_(stack, false);
                    }
                    // The success message is built lazily, and false keeps it from being broadcast
                    // to operators.
                    context.getSource().m_288197_(() -> Component.m_237115_("command.blade_tetra.kyouka_test.success"), false);
                    return 1;
                }));
    }

    private KyoukaTestBladeCommand() {}
}
