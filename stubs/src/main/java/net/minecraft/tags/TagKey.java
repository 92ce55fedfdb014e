// Stand-in for Minecraft 1.20.1 (see README): a named tag and the entries in it.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class TagKey<T> {
    private final ResourceLocation location;
    private final Set<T> entries;

    public TagKey(ResourceLocation location, Set<T> entries) {
        this.location = location;
        this.entries = entries;
    }

    public boolean contains(T entry) {
        return entries.contains(entry);
    }
}
