// Stand-in for Minecraft 1.20.1 (see README): an interned key of a registry entry, such as a dimension.
package net.minecraft.resources;

import java.util.HashMap;
import java.util.Map;

public final class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> VALUES = new HashMap<>();
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation location) {
        this.location = location;
    }

    /** The same registry and location always give the same key object, so keys compare with ==. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> ResourceKey<T> create(ResourceLocation registry, ResourceLocation location) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registry + "/" + location, k -> new ResourceKey<>(location));
    }

    public ResourceLocation m_135782_() {
        return location;
    }
}
