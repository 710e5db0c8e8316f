package com.ixritec.textart;

import android.content.Context;
import android.view.View;

public abstract class AbstractComponent extends View {

    protected OnHandleRotate	 rotationListener;
    protected OnHandleResize resizeListener;

    /**
     * Snap targets in degrees. Both 180 and -180 are listed so that angles near either end of a
     * signed range snap.
     */
    static final int[] snapNear = {0, 90, 180, -180, -90};
    public static interface OnHandleRotate
    {
         void rotated(int angle);
    }

    public static interface OnHandleResize
    {
        void resized();
    }
    public abstract boolean OnCustomTouchEvent(CustomMotionEvent event);

    public AbstractComponent(Context context) {
        super(context);
    }

    public void setRotationListener(OnHandleRotate listener)
    {
        this.rotationListener = listener;
    }

    public void setResizeListener(OnHandleResize listener)
    {
        this.resizeListener = listener;
    }

    public void clearListeners()
    {
        this.rotationListener = null;
        this.resizeListener   = null;
    }

    /**
     * Returns the first target within 3 degrees, otherwise the angle unchanged. For example, 88
     * gives 90, -178 gives -180 and 94 stays 94.
     */
    public int snapAngle(int angle)
    {
        for(int snapNearAngle : snapNear)
            if(Math.abs(angle - snapNearAngle) <= 3)
                return snapNearAngle;

        return angle;
    }
}
