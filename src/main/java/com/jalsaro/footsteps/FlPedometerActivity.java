/*
 * A concrete service subclass: it loads the footstepsf library when the class loads, and its
 * startNativeCounting calls f8 with the handle.
 */
package com.jalsaro.footsteps;

public class FlPedometerActivity extends BasePedometerService {
    static {
        System.loadLibrary("footstepsf");
    }

    private synchronized native void f8(long handle);

    @Override
    protected final void startNativeCounting() {
        f8(nativeHandle);
    }
}
