// Stand-in for Minecraft's EntityTypeTest: picks the entities of one class out of a base type.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    /** The entity as T, or null when it isn't one. */
    T tryCast(B entity);

    Class<? extends B> getBaseClass();

    static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> type) {
        return new EntityTypeTest<>() {
            @Override public T tryCast(B entity) { return type.isInstance(entity) ? type.cast(entity) : null; }
            @Override public Class<? extends B> getBaseClass() { return type; }
        };
    }
}
