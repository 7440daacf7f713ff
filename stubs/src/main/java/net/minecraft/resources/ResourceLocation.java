// Stand-in for Minecraft's ResourceLocation: a namespace and a path, compared by value.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // Here an empty part is rejected and the failure is an IllegalArgumentException, where
        // Minecraft accepts an empty path and throws ResourceLocationException.
        if (!valid(namespace, "[a-z0-9_.-]+") || !valid(path, "[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Invalid resource location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String id) {
        // A leading colon leaves an empty namespace, which throws here, where Minecraft falls back
        // to minecraft.
        this(id.indexOf(':') < 0 ? "minecraft" : id.substring(0, id.indexOf(':')),
                id.indexOf(':') < 0 ? id : id.substring(id.indexOf(':') + 1));
    }

    private static boolean valid(String value, String pattern) {
        return value != null && !value.isEmpty() && value.matches(pattern);
    }

    public static ResourceLocation parse(String id) { return new ResourceLocation(id); }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    /** tryParse: null where the text is no valid id. */
    public static ResourceLocation m_135820_(String id) {
        try { return new ResourceLocation(id); } catch (IllegalArgumentException e) { return null; }
    }

    public static ResourceLocation tryParse(String id) { return m_135820_(id); }

    public String m_135827_() { return namespace; }
    public String m_135815_() { return path; }
    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
    /** Gson's form of an id: its text. */
    public static class Serializer implements com.google.gson.JsonSerializer<ResourceLocation>,
            com.google.gson.JsonDeserializer<ResourceLocation> {
        @Override public ResourceLocation deserialize(com.google.gson.JsonElement json, java.lang.reflect.Type type,
                                                      com.google.gson.JsonDeserializationContext context) {
            return new ResourceLocation(json.getAsString());
        }

        @Override public com.google.gson.JsonElement serialize(ResourceLocation id, java.lang.reflect.Type type,
                                                               com.google.gson.JsonSerializationContext context) {
            return new com.google.gson.JsonPrimitive(id.toString());
        }
    }

    @Override public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
