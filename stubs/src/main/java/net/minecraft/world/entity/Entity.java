// Stand-in for Minecraft 1.20.1 (see README): something in a level with a position, a velocity and a box.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final double width;
    private final double height;
    private double x, y, z;
    private Vec3 velocity = new Vec3(0, 0, 0);
    private boolean onGround;
    /** Set when the velocity changed and is to be sent to clients. */
    public boolean f_19864_;

    public Entity(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public ChunkPos m_146902_() {
        return new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }

    /** Nothing in the host kills an entity. */
    public boolean m_6084_() {
        return true;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void m_6021_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 m_20184_() {
        return velocity;
    }

    public void m_20334_(double x, double y, double z) {
        velocity = new Vec3(x, y, z);
    }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }
}
