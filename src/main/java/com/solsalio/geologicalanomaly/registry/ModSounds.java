/*
 * Declares the mod's sound events in a DeferredRegister. Entries exist only after SOUND_EVENTS is
 * registered with an event bus, so TECTONIC_MOVEMENT cannot be resolved before then.
 */
package com.solsalio.geologicalanomaly.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "geological_anomaly");

    /**
     * The 112.0F is passed to m_262856_ along with the sound's id.
     */
    public static final RegistryObject<SoundEvent> TECTONIC_MOVEMENT = SOUND_EVENTS.register(
            "tectonic_movement",
            () -> SoundEvent.m_262856_(new ResourceLocation("geological_anomaly", "tectonic_movement"), 112.0F)
    );

    private ModSounds() {}
}
