// Stand-in for Minecraft 1.20.1 (see README): the vanilla sounds the mod plays. Which sounds they
// are is not known here, so each is named minecraft: plus its field name.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_12442_ = vanilla("f_12442_");
    public static final SoundEvent f_11913_ = vanilla("f_11913_");
    public static final SoundEvent f_11993_ = vanilla("f_11993_");

    private static SoundEvent vanilla(String name) {
        return new SoundEvent(new ResourceLocation("minecraft", name), null);
    }
}
