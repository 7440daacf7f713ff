/*
 * Makes an ingot that can remember, as a string id in its tag, which named legacy it came from.
 * create writes the id, sourceId and storedSourceId read and validate it, and source resolves it
 * through NamedLegacyCatalog. The name and tooltip both follow that chain. Client rendering uses a
 * NamedBladeIngotRenderer built on first request.
 */
package dev.velsario.item;

import dev.velsario.client.NamedBladeIngotRenderer;
import dev.velsario.forging.LegacyImprintKind;
import dev.velsario.forging.NamedLegacyCatalog;
import dev.velsario.registry.ModItems;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

public final class NamedBladeIngotItem extends Item {
    /**
     * Tag key under which the legacy id is stored on the stack.
     */
    private static final String SOURCE = "blade_tetra_ingot_source";

    public NamedBladeIngotItem() {
        super(new Properties().m_41487_(64));
    }

    public static ItemStack create(LegacyImprintKind kind) {
        ItemStack result = new ItemStack(ModItems.NAMED_BLADE_INGOT.get());
        // A null kind yields an ingot with no source entry, which reads back as unbound.
        if (kind != null) result.m_41784_().m_128359_(SOURCE, kind.id());
        return result;
    }

    public static @Nullable String sourceId(ItemStack stack) {
        // Unlike storedSourceId, this accepts a null stack and requires the stack to hold this
        // item, returning null otherwise.
        return stack != null && stack.m_41720_() instanceof NamedBladeIngotItem ? storedSourceId(stack) : null;
    }

    public static @Nullable String storedSourceId(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(SOURCE, 8)) return null;
        String id = tag.m_128461_(SOURCE);
        // Blank ids and ids longer than 256 characters count as absent, so a 300-character id
        // returns null.
        return id.isBlank() || id.length() > 256 ? null : id;
    }

    public static @Nullable LegacyImprintKind source(ItemStack stack) {
        return sourceFromId(sourceId(stack));
    }

    public static @Nullable LegacyImprintKind sourceFromId(@Nullable String id) {
        if (id == null) return null;
        // Any runtime exception or linkage error from the catalog lookup becomes null, so callers
        // treat an unknown id the same as a missing one.
        try { return NamedLegacyCatalog.get(id); } catch (RuntimeException | LinkageError ignored) { return null; }
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        LegacyImprintKind source = source(stack);
        // With no resolvable source the default item name is used; otherwise the legacy's own name
        // fills the named-ingot key.
        return source == null ? super.m_7626_(stack)
                : Component.m_237110_("item.blade_tetra.named_blade_ingot.named",
                Component.m_237115_(source.translationKey()));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        String source = sourceId(stack);
        // An unbound ingot gets two general lines and stops here.
        if (source == null) {
            tooltip.add(Component.m_237115_("tooltip.blade_tetra.named_blade_ingot.unbound")
                    .m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("tooltip.blade_tetra.named_blade_ingot.source_stats")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        tooltip.add(Component.m_237115_("tooltip.blade_tetra.named_blade_ingot.parts")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.blade_tetra.named_blade_ingot.stats")
                .m_130940_(ChatFormatting.DARK_GRAY));
        // A stored id that the catalog cannot resolve adds a line quoting the raw id.
        if (source(stack) == null) {
            tooltip.add(Component.m_237110_("tooltip.blade_tetra.named_blade_ingot.missing", source == null ? "?" : source)
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private NamedBladeIngotRenderer renderer;
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on first request and reused for later calls on this
                // extension instance.
                if (renderer == null) renderer = new NamedBladeIngotRenderer();
                return renderer;
            }
        });
    }
}
