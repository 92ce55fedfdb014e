/*
 * Applies a client-side camera shake while the server reports a strike-slip event as active.
 * receive stores the latest state packet, each camera-angle event reads it to add a
 * distance-scaled sum of sine waves to yaw, roll and pitch, and logging out clears it.
 */
package com.solsalio.geologicalanomaly.client;

import com.solsalio.geologicalanomaly.GeologicalAnomaly;
import com.solsalio.geologicalanomaly.config.GeoConfig;
import com.solsalio.geologicalanomaly.network.StrikeSlipStatePacket;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = GeologicalAnomaly.MODID, value = Dist.CLIENT)
public final class StrikeSlipCameraShake {
    /**
     * Shared between the network handler that writes it and the per-frame camera event that reads
     * it; null means no shake.
     */
    private static StrikeSlipStatePacket state;

    public static void receive(StrikeSlipStatePacket packet) {
        // An inactive packet stops the shake at once by clearing the state.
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
        // The string built from f_91073_ must equal the packet's dimension for the shake to apply;
        // otherwise this frame is skipped but the state is kept.
        if (!mc.f_91073_.m_46472_().m_135782_().toString().equals(state.dimension())) return;

        double dx = mc.f_91074_.m_20185_() - state.x();
        double dz = mc.f_91074_.m_20189_() - state.z();
        double d = Math.sqrt(dx * dx + dz * dz);
        // Reach is at least 100 blocks: length 200 and width 20 give 140 + 40 = 180, while length
        // 100 and width 10 give 90, which is raised to 100.
        double range = Math.max(100.0, state.length() * 0.70 + state.width() * 2.0);
        if (d >= range) return;

        // 平移斷層不是上升下沉，而是左右錯動。鏡頭震動做成不規則橫向剪切，略帶 Y 軸震感。
        double proximity = Math.pow(1.0 - d / range, 1.2);
        double power = state.shake() * proximity;
        // Adding the partial tick makes time advance smoothly between ticks, so the waves do not
        // step once per tick.
        double time = mc.f_91073_.m_46467_() + e.getPartialTick();
        double wave1 = Math.sin(time * 1.55) * 0.58;
        double wave2 = Math.sin(time * 2.91 + 0.8) * 0.29;
        double wave3 = Math.sin(time * 5.70) * 0.13;
        double slow = Math.sin(time * 0.18 + 1.2) * 0.65 + Math.sin(time * 0.067) * 0.35;
        double quake = wave1 + wave2 + wave3;
        // Slowly swells the shake between 0.36 and 1.0 of its full strength.
        double envelope = 0.68 + 0.32 * Math.sin(time * 0.041 + 0.5) * Math.sin(time * 0.097 + 1.4);
        e.setYaw((float)(e.getYaw() + (quake * 0.72 + slow * 0.20) * power * envelope));
        e.setRoll((float)(e.getRoll() + (quake * 0.48 + slow * 0.18) * power * envelope));
        e.setPitch((float)(e.getPitch() + (quake * 0.18 + slow * 0.12) * power * envelope));
    }
}
