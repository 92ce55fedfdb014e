/*
 * Two strike-slip variants with a numeric id and label; fromInt maps 2 to ALONG_FAULT and any
 * other value to QUADRANT_SHEAR.
 */
package com.solsalio.geologicalanomaly.event;

public enum StrikeSlipType {
    QUADRANT_SHEAR(1, "四象限剪切"),
    ALONG_FAULT(2, "沿斷層滑移");

    public final int id;
    public final String displayName;

    StrikeSlipType(int id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public static StrikeSlipType fromInt(int id) {
        return id == 2 ? ALONG_FAULT : QUADRANT_SHEAR;
    }
}
