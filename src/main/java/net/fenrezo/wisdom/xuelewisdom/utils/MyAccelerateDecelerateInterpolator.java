package net.fenrezo.wisdom.xuelewisdom.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class MyAccelerateDecelerateInterpolator implements Interpolator {
    public MyAccelerateDecelerateInterpolator() {
    }

    public MyAccelerateDecelerateInterpolator(Context context, AttributeSet attrs) {
    }

    @Override
    public float getInterpolation(float input) {
        // 加速减速曲线与线性曲线按 1 : 0.4 混合
        float accelerateDecelerate = (float) (Math.cos((input + 1) * Math.PI) / 2.0) + 0.5f;
        // Dividing by 1.4 keeps the result in 0..1. At input 1, (1 + 0.4) / 1.4 = 1; at 0.5, (0.5
        // + 0.2) / 1.4 = 0.5.
        return (float) ((accelerateDecelerate + input * 0.4) / 1.4);
    }
}
