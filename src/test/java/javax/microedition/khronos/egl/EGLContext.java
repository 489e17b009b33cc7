// Test copy of the platform's EGLContext without the static EGL instance that needs the native EGL
// library, which a JVM lacks; it lets EGL10 and its constants load in tests.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    /**
     * This is the only member kept; EGLContextImpl answers it with null.
     */
    public abstract GL getGL();
}
