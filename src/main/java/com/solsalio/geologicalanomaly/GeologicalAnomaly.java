/*
 * Mod entry point whose constructor wires up the mod's parts in turn: sound events on the mod bus,
 * the common config file, the network channel, and finally this instance on the Forge event bus.
 */
package com.solsalio.geologicalanomaly;

import com.solsalio.geologicalanomaly.config.GeoConfig;
import com.solsalio.geologicalanomaly.network.GeoNetwork;
import com.solsalio.geologicalanomaly.registry.ModSounds;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(GeologicalAnomaly.MODID)
public class GeologicalAnomaly {
    public static final String MODID = "geological_anomaly";

    public GeologicalAnomaly() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Registering on the mod bus lets the deferred sound entries be created during the
        // registry events.
        ModSounds.SOUND_EVENTS.register(modBus);

        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, GeoConfig.SPEC, "geological-anomaly-common.toml");

        GeoNetwork.register();

        MinecraftForge.EVENT_BUS.register(this);
    }
}
