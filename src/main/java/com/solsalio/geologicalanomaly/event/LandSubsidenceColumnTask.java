/*
 * Holds one column's fixed coordinates and surface height together with mutable settling progress;
 * the cursor starts at the surface, and pos builds a block position in this column at any height.
 */
package com.solsalio.geologicalanomaly.event;

import net.minecraft.core.BlockPos;

public final class LandSubsidenceColumnTask {
    public final int x;
    public final int z;
    public final int surfaceY;
    public int cursorY;
    public int movedBlocks;
    public boolean finished;

    public LandSubsidenceColumnTask(int x, int z, int surfaceY) {
        this.x = x;
        this.z = z;
        this.surfaceY = surfaceY;
        this.cursorY = surfaceY;
    }

    public BlockPos pos(int y) {
        return new BlockPos(x, y, z);
    }
}
