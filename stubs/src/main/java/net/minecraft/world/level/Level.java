// Stand-in for Minecraft 1.20.1 (see README): what the server's and the client's levels share.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class Level {
    /** The overworld's key. */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create(new ResourceLocation("minecraft", "dimension"), new ResourceLocation("minecraft", "overworld"));

    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    private long gameTime;

    public Level(ResourceKey<Level> dimension, RandomSource random) {
        this.dimension = dimension;
        this.f_46441_ = random;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public long m_46467_() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** The lowest block's y. */
    public int m_141937_() {
        return -64;
    }

    /** One above the highest block's y. */
    public int m_151558_() {
        return 320;
    }
}
