/*
 * Client camera shake for an active uplift event, fed by the server's state packets through
 * receive and applied on every camera-angle event. It weights pitch and roll more than the
 * sideways strike-slip shake does, and it is cleared on logout or by an inactive packet.
 */
package com.solsalio.geologicalanomaly.client;

import com.solsalio.geologicalanomaly.GeologicalAnomaly;
import com.solsalio.geologicalanomaly.config.GeoConfig;
import com.solsalio.geologicalanomaly.network.UpliftStatePacket;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = GeologicalAnomaly.MODID, value = Dist.CLIENT)
public final class UpliftCameraShake {
    /**
     * Latest active uplift packet, or null when no shake should run.
     */
    private static UpliftStatePacket state;

    public static void receive(UpliftStatePacket packet) {
        state = packet.active() ? packet : null;
    }

    @SubscribeEvent
    public static void loggingOut(ClientPlayerNetworkEvent.LoggingOut e) {
        // The server sends no end packet when the player leaves its world, so the shake ends here.
        state = null;
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles e) {
        if (state == null || !GeoConfig.screenShakeEnabled.get()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // Shakes only when the string built from f_91073_ matches the event's dimension; otherwise
        // the state is kept for later frames.
        if (!mc.f_91073_.m_46472_().m_135782_().toString().equals(state.dimension())) return;

        double dx = mc.f_91074_.m_20185_() - state.x();
        double dz = mc.f_91074_.m_20189_() - state.z();
        double d = Math.sqrt(dx * dx + dz * dz);
        // Reach grows with the uplift radius: radius 20 gives 20 * 3 + 40 = 100 blocks, and even
        // radius 0 still reaches 40.
        double range = state.radius() * 3.0 + 40.0;
        if (d >= range) return;

        // At 50 of 100 blocks the factor is 0.5^1.35, roughly 0.39, so this shake fades a little
        // faster with distance than the strike-slip one.
        double proximity = Math.pow(1.0 - d / range, 1.35);
        double power = state.shake() * proximity;
        double time = mc.f_91073_.m_46467_() + e.getPartialTick();
        double slow = Math.sin(time * 0.20) * 0.55 + Math.sin(time * 0.071 + 1.7) * 0.45;
        double tremor = Math.sin(time * 1.37 + 0.6) * 0.55 + Math.sin(time * 2.63 + 2.1) * 0.30 + Math.sin(time * 4.21) * 0.15;
        // Keeps the strength between 0.44 and 1.0 of full.
        double envelope = 0.72 + 0.28 * Math.sin(time * 0.047 + 0.8) * Math.sin(time * 0.113);
        e.setPitch((float)(e.getPitch() + (slow * 0.42 + tremor * 0.30) * power * envelope));
        e.setYaw((float)(e.getYaw() + (slow * 0.28 + tremor * 0.22) * power * envelope));
        e.setRoll((float)(e.getRoll() + (slow * 0.36 + tremor * 0.18) * power * envelope));
    }
}
