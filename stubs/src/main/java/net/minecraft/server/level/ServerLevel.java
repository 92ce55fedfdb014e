// Stand-in for Minecraft 1.20.1 (see README): the server's level. Its terrain is computed from the
// coordinates (bedrock at the bottom, stone, three dirt, grass on a gently rolling surface, and an air
// band some 20 blocks down in every other 8x8 patch) and held under a map of the blocks set since.
// Chunks -16..15 on both axes are loaded. The host moves its entities and keeps what its players hear.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    /** Loaded blocks run from -LOADED to LOADED - 1 on x and z. */
    public static final int LOADED = 256;
    private static final double PARTICLE_RANGE = 32.0;
    private static final double GRAVITY = 0.08;
    private static final double FRICTION = 0.6;

    private final long seed;
    private final Map<Long, BlockState> placed = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    /** The highest block ever set in each column, so height queries know where to start. */
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(ResourceKey<Level> dimension, long seed) {
        super(dimension, RandomSource.create(seed));
        this.seed = seed;
    }

    public List<ServerPlayer> m_6907_() {
        return players;
    }

    public long m_7328_() {
        return seed;
    }

    public boolean m_46805_(BlockPos pos) {
        return inBuildHeight(pos.m_123342_()) && isLoaded(pos.m_123341_()) && isLoaded(pos.m_123343_());
    }

    public BlockState m_8055_(BlockPos pos) {
        BlockState state = placed.get(pos.m_121878_());
        return state != null ? state : natural(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!inBuildHeight(pos.m_123342_())) return false;
        long key = pos.m_121878_();
        placed.put(key, state);
        blockEntities.remove(key);
        if (state.getBlock().hasBlockEntity()) blockEntities.put(key, new BlockEntity());
        if (!state.m_60795_()) columnTops.merge(column(pos.m_123341_(), pos.m_123343_()), pos.m_123342_(), Math::max);
        return true;
    }

    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos.m_121878_());
    }

    /** The y just above the highest block in the column; every block in the host blocks motion. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        return topFaceAtOrBelow(x, Math.max(surface(x, z), columnTops.getOrDefault(column(x, z), m_141937_())), z);
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && e.getBoundingBox().intersects(box) && predicate.test(e)) found.add(e);
        }
        return found;
    }

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = sound.getRange(volume);
        for (ServerPlayer p : players) {
            if (p != except && distance(p, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= range) {
                p.heard.add(sound.getLocation().toString());
            }
        }
    }

    /** Sends count particles to every player within 32 blocks; answers how many players got them. */
    public int m_8767_(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int reached = 0;
        for (ServerPlayer p : players) {
            if (distance(p, x, y, z) > PARTICLE_RANGE) continue;
            for (int i = 0; i < count; i++) p.particles.add(options.toString());
            reached++;
        }
        return reached;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
        if (entity instanceof ServerPlayer player) players.add(player);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
        players.remove(entity);
    }

    /** The host's part of a tick: game time advances and every entity moves by its velocity. */
    public void tick() {
        setGameTime(m_46467_() + 1);
        for (Entity e : entities) move(e);
    }

    private void move(Entity e) {
        Vec3 v = e.m_20184_();
        double x = e.m_20185_() + v.f_82479_;
        double z = e.m_20189_() + v.f_82481_;
        double vy = v.f_82480_ - GRAVITY;
        double y = e.m_20186_() + vy;
        double ground = groundUnder(x, e.m_20186_(), z);
        boolean onGround = y <= ground;
        if (onGround) {
            y = ground;
            vy = 0.0;
        }
        e.m_6021_(x, y, z);
        e.m_20334_(v.f_82479_ * FRICTION, vy, v.f_82481_ * FRICTION);
        e.setOnGround(onGround);
    }

    /** The top face of the highest block at or under the feet. */
    private double groundUnder(double x, double feetY, double z) {
        return topFaceAtOrBelow((int) Math.floor(x), (int) Math.floor(feetY - 1.0E-6), (int) Math.floor(z));
    }

    /** The y just above the highest non-air block at or below fromY in the column. */
    private int topFaceAtOrBelow(int x, int fromY, int z) {
        for (int y = fromY; y >= m_141937_(); y--) {
            if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) return y + 1;
        }
        return m_141937_();
    }

    /** The natural surface, about y 58 to 70. */
    public int surface(int x, int z) {
        return 64 + (int) Math.round(3.5 * Math.sin(x * 0.06) + 2.5 * Math.cos(z * 0.045));
    }

    private BlockState natural(int x, int y, int z) {
        int top = surface(x, z);
        if (!inBuildHeight(y) || y > top) return Blocks.f_50016_.m_49966_();
        if (y == m_141937_()) return Blocks.f_50752_.m_49966_();
        if (y == top) return Blocks.f_50440_.m_49966_();
        if (y >= top - 3) return Blocks.f_50493_.m_49966_();
        boolean gapPatch = (((x >> 3) + (z >> 3)) & 1) == 0;
        if (gapPatch && y >= top - 22 && y <= top - 19) return Blocks.f_50016_.m_49966_();
        return Blocks.f_50069_.m_49966_();
    }

    private boolean inBuildHeight(int y) {
        return y >= m_141937_() && y < m_151558_();
    }

    private static boolean isLoaded(int coordinate) {
        return coordinate >= -LOADED && coordinate < LOADED;
    }

    private static long column(int x, int z) {
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }

    private static double distance(Entity e, double x, double y, double z) {
        double dx = e.m_20185_() - x, dy = e.m_20186_() - y, dz = e.m_20189_() - z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
