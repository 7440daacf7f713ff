// Stand-in for the modular-tool mod's IModularItem: an item built of modules, which it keeps in the stack's tag.
package se.mickelus.tetra.items.modular;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * The stack's tag holds one key per slot naming the module in it (e.g. {@code slashblade/blade} =
 * {@code slashblade/katana_blade}), and the module's data keys beside it, such as
 * {@code <module>_material} naming the variant (e.g. {@code katana_blade/amethyst}). The identifier
 * key changes whenever the layout changes, so anything cached per stack can tell.
 */
public interface IModularItem {
    /** Tag key of the stack's identifier. */
    String IDENTIFIER_KEY = "id";

    /** Puts {@code module} into {@code slot} and its variant under {@code dataKey}. */
    static void putModuleInSlot(ItemStack stack, String slot, String module, String dataKey, String variant) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(slot, module);
        tag.m_128359_(dataKey, variant);
    }

    /** Gives the stack a fresh identifier. */
    static void updateIdentifier(ItemStack stack) {
        stack.m_41784_().m_128359_(IDENTIFIER_KEY, UUID.randomUUID().toString());
    }
}
