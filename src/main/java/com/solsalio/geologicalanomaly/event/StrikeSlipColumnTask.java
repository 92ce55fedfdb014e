/*
 * Holds one column's source coordinates, surface height, target coordinates, ravine flag, depth
 * and local fault distance, all fixed at construction; snapshot is the only mutable field and
 * starts null.
 */
package com.solsalio.geologicalanomaly.event;

import net.minecraft.world.level.block.state.BlockState;

final class StrikeSlipColumnTask {
    final int x, z, surfaceY, targetX, targetZ;
    final boolean ravine;
    final int depth;
    final double localFaultDistance;
    BlockState[] snapshot;

    StrikeSlipColumnTask(int x, int z, int surfaceY, int targetX, int targetZ, boolean ravine, int depth, double localFaultDistance) {
        this.x = x;
        this.z = z;
        this.surfaceY = surfaceY;
        this.targetX = targetX;
        this.targetZ = targetZ;
        this.ravine = ravine;
        this.depth = depth;
        this.localFaultDistance = localFaultDistance;
    }
}
