/*
 * Wraps android.widget.EdgeEffect so callers can create overscroll effects and feed them pull
 * distances on any API level. Each public static method checks SDK_INT against S (API 31) and
 * routes to EdgeEffectApi31Impl, whose calls catch any Throwable and fall back to the pre-31 form.
 * Below 31 it uses the older constructor and onPull directly. Pull distance is only tracked from
 * 31 on, and earlier releases report 0 for getDistance.
 */
package com.jalnolin;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

public abstract class EdgeEffectCompat {

    // Each call falls back to the older behaviour if the API 31 call fails
    public abstract static class EdgeEffectApi31Impl {
        public static EdgeEffect create(Context context, AttributeSet attributeSet) {
            EdgeEffect edgeEffect;
            try {
                edgeEffect = new EdgeEffect(context, attributeSet);
            } catch (Throwable t) {
                edgeEffect = new EdgeEffect(context);
            }
            return edgeEffect;
        }

        public static float getDistance(EdgeEffect edgeEffect) {
            float distance;
            try {
                distance = edgeEffect.getDistance();
            } catch (Throwable t) {
                // A failing getDistance reports no stretch, the same as the pre-31 path in
                // getDistance below.
                distance = 0.0F;
            }
            return distance;
        }

        public static float onPullDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
            float onPullDistance;
            try {
                onPullDistance = edgeEffect.onPullDistance(deltaDistance, displacement);
            } catch (Throwable t) {
                // The older onPull still draws the effect but reports no consumed amount, hence 0.
                edgeEffect.onPull(deltaDistance, displacement);
                onPullDistance = 0.0F;
            }
            return onPullDistance;
        }
    }

    public abstract static class EdgeEffectBaseImpl {
        public static void pull(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
            edgeEffect.onPull(deltaDistance, displacement);
        }
    }

    public static EdgeEffect create(Context context, AttributeSet attributeSet) {
        // Below 31 the attributeSet is ignored, because only the Context-only constructor exists
        // there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? EdgeEffectApi31Impl.create(context, attributeSet) : new EdgeEffect(context);
    }

    public static float getDistance(EdgeEffect edgeEffect) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? EdgeEffectApi31Impl.getDistance(edgeEffect) : 0.0F;
    }

    public static void onPull(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        // Always uses the legacy onPull, whatever the API level.
        EdgeEffectBaseImpl.pull(edgeEffect, deltaDistance, displacement);
    }

    /**
     * Below 31 the whole deltaDistance is reported as consumed. The API 31 fallback after a failure
     * reports 0 instead.
     */
    public static float onPullDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return EdgeEffectApi31Impl.onPullDistance(edgeEffect, deltaDistance, displacement);
        }
        onPull(edgeEffect, deltaDistance, displacement);
        return deltaDistance;
    }
}
