// Test copy of the platform's EGLContextImpl without the GL instance that needs the native GL
// library, which a JVM lacks; EGL10 makes one for its EGL_NO_CONTEXT.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        // No GL is made here, so getGL answers null in tests.
        return null;
    }
}
