/*
 * Four uplift strengths, each reading its radius range, height range, push and shake from its own
 * GeoConfig entries; randomRadius and randomHeight draw a whole number from the configured range
 * via between.
 */
package com.solsalio.geologicalanomaly.event;

import com.solsalio.geologicalanomaly.config.GeoConfig;

import net.minecraft.util.RandomSource;

public enum UpliftLevel {
    ONE(1), TWO(2), THREE(3), FOUR(4);

    /**
     * Sent in UpliftStatePacket and mixed into the plan seed by UpliftEvent.
     */
    public final int id;

    UpliftLevel(int id) {
        this.id = id;
    }

    public int randomRadius(RandomSource r) {
        return switch (this) {
            case ONE -> between(r, GeoConfig.l1RadiusMin.get(), GeoConfig.l1RadiusMax.get());
            case TWO -> between(r, GeoConfig.l2RadiusMin.get(), GeoConfig.l2RadiusMax.get());
            case THREE -> between(r, GeoConfig.l3RadiusMin.get(), GeoConfig.l3RadiusMax.get());
            case FOUR -> between(r, GeoConfig.l4RadiusMin.get(), GeoConfig.l4RadiusMax.get());
        };
    }

    public int randomHeight(RandomSource r) {
        return switch (this) {
            case ONE -> between(r, GeoConfig.l1HeightMin.get(), GeoConfig.l1HeightMax.get());
            case TWO -> between(r, GeoConfig.l2HeightMin.get(), GeoConfig.l2HeightMax.get());
            case THREE -> between(r, GeoConfig.l3HeightMin.get(), GeoConfig.l3HeightMax.get());
            case FOUR -> between(r, GeoConfig.l4HeightMin.get(), GeoConfig.l4HeightMax.get());
        };
    }

    public double push() {
        return switch (this) {
            case ONE -> GeoConfig.l1Push.get();
            case TWO -> GeoConfig.l2Push.get();
            case THREE -> GeoConfig.l3Push.get();
            case FOUR -> GeoConfig.l4Push.get();
        };
    }

    public double shake() {
        return switch (this) {
            case ONE -> GeoConfig.l1Shake.get();
            case TWO -> GeoConfig.l2Shake.get();
            case THREE -> GeoConfig.l3Shake.get();
            case FOUR -> GeoConfig.l4Shake.get();
        };
    }

    /**
     * Bounds given in reverse are swapped, so min 12 and max 8 act as 8..12; b - a + 1 counts the
     * values in range, 5 here, and the draw is added to a.
     */
    private static int between(RandomSource r, int a, int b) {
        if (b < a) {
            int t = a;
            a = b;
            b = t;
        }
        return a + r.m_188503_(b - a + 1);
    }

    public static UpliftLevel fromInt(int i) {
        // Values of 1 or below map to ONE and 4 or above to FOUR, so any int yields a level.
        return i <= 1 ? ONE : i == 2 ? TWO : i == 3 ? THREE : FOUR;
    }
}
