// Stand-in for Forge's ObfuscationReflectionHelper: reads a private field by its name (no remapping here).
package net.minecraftforge.fml.util;

import java.lang.reflect.Field;

public final class ObfuscationReflectionHelper {
    private ObfuscationReflectionHelper() {}

    /** The value of the named field of instance, declared by classToAccess; null when it can't be read. */
    @SuppressWarnings("unchecked")
    public static <T, E> T getPrivateValue(Class<? super E> classToAccess, E instance, String fieldName) {
        try {
            Field field = classToAccess.getDeclaredField(fieldName);
            field.setAccessible(true);
            return (T) field.get(instance);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Forge throws UnableToFindFieldException or UnableToAccessFieldException instead of
            // returning null.
            return null;
        }
    }
}
