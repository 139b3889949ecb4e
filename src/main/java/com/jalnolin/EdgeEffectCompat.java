package com.jalnolin;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

/**
 * Routes EdgeEffect calls by SDK level. The API 31 helpers are only reached on level 31 or later.
 */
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
                distance = 0.0F;
            }
            return distance;
        }

        public static float onPullDistance(EdgeEffect edgeEffect, float f, float f2) {
            float onPullDistance;
            try {
                onPullDistance = edgeEffect.onPullDistance(f, f2);
            } catch (Throwable t) {
                edgeEffect.onPull(f, f2);
                onPullDistance = 0.0F;
            }
            return onPullDistance;
        }
    }

    public abstract static class EdgeEffectBaseImpl {
        public static void pull(EdgeEffect edgeEffect, float f, float f2) {
            edgeEffect.onPull(f, f2);
        }
    }

    public static EdgeEffect create(Context context, AttributeSet attributeSet) {
        // Below 31 the attribute set is ignored.
        return Build.VERSION.SDK_INT >= 31 ? EdgeEffectApi31Impl.create(context, attributeSet) : new EdgeEffect(context);
    }

    public static float getDistance(EdgeEffect edgeEffect) {
        // Below 31 there is no distance to report, so the result is always 0.
        return Build.VERSION.SDK_INT >= 31 ? EdgeEffectApi31Impl.getDistance(edgeEffect) : 0.0F;
    }

    public static void onPull(EdgeEffect edgeEffect, float f, float f2) {
        EdgeEffectBaseImpl.pull(edgeEffect, f, f2);
    }

    /**
     * Below 31 the whole delta f is reported as consumed. The API 31 fallback after a failure
     * reports 0 instead.
     */
    public static float onPullDistance(EdgeEffect edgeEffect, float f, float f2) {
        if (Build.VERSION.SDK_INT >= 31) {
            return EdgeEffectApi31Impl.onPullDistance(edgeEffect, f, f2);
        }
        onPull(edgeEffect, f, f2);
        return f;
    }
}
