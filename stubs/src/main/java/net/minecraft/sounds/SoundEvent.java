// Stand-in for Minecraft 1.20.1 (see README): a sound, heard within a fixed range or one that grows with volume.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final Float fixedRange;

    SoundEvent(ResourceLocation location, Float fixedRange) {
        this.location = location;
        this.fixedRange = fixedRange;
    }

    public static SoundEvent m_262856_(ResourceLocation location, float range) {
        return new SoundEvent(location, range);
    }

    public ResourceLocation getLocation() {
        return location;
    }

    /** How far the sound carries: its fixed range, else 16 blocks, times the volume when that is over 1. */
    public float getRange(float volume) {
        return fixedRange != null ? fixedRange : volume > 1.0F ? 16.0F * volume : 16.0F;
    }
}
