/*
 * Per-column uplift progress: position, starting surface Y, target block count raiseBy, and blocks
 * placed so far; done() once placed reaches raiseBy.
 */
package com.solsalio.geologicalanomaly.event;

public final class UpliftColumnTask {
    public final int x;
    public final int z;
    public final int originalY;
    public final int raiseBy;
    public int placed;

    public UpliftColumnTask(int x, int z, int originalY, int raiseBy) {
        this.x = x;
        this.z = z;
        this.originalY = originalY;
        this.raiseBy = raiseBy;
    }

    public boolean done() {
        return placed >= raiseBy;
    }
}
