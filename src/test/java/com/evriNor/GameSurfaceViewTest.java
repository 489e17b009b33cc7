/*
 * Tests the GL side of the game view without a GPU. FrameRenderer runs against a proxy GL10, and
 * the ConfigChooser and ContextFactory nested classes run against a proxy EGL10 whose configs come
 * from the configs map. The EGL proxy records what the code under test asks for. Each test then
 * checks the engine's logged lines or the value that was chosen.
 */
package com.evriNor;

import static com.evriNor.GameActivityTest.idle;
import static com.evriNor.GameActivityTest.logs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class GameSurfaceViewTest {
    /**
     * Gives the index of each attribute in a config's size array. For example, eglGetConfigAttrib
     * of EGL_DEPTH_SIZE on {5, 6, 5, 8, 16, 0} reads index 4 and returns 16.
     */
    private static final List<Integer> ATTRIBUTES = List.of(EGL14.EGL_RED_SIZE, EGL14.EGL_GREEN_SIZE,
            EGL14.EGL_BLUE_SIZE, EGL14.EGL_ALPHA_SIZE, EGL14.EGL_DEPTH_SIZE, EGL14.EGL_STENCIL_SIZE);
    /**
     * Insertion order is kept, so toArray()[2] is the third config passed to egl.
     */
    private final Map<EGLConfig, int[]> configs = new LinkedHashMap<EGLConfig, int[]>();
    private int[] contextAttributes;

    /** An EGL10 whose configs are the given {red, green, blue, alpha, depth, stencil} sizes. */
    private EGL10 egl(int[]... sizes) {
        for (int[] size : sizes) configs.put(new EGLConfig() { }, size);
        return (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
            switch (method.getName()) {
                case "eglChooseConfig":
                    // Every config is offered whatever attributes were asked for, so only the
                    // chooser's own filtering decides. A null array only asks for the count.
                    if (args[2] != null) configs.keySet().toArray((EGLConfig[]) args[2]);
                    ((int[]) args[4])[0] = configs.size();
                    return true;
                case "eglGetConfigAttrib":
                    ((int[]) args[3])[0] = configs.get(args[1])[ATTRIBUTES.indexOf(args[2])];
                    return true;
                case "eglCreateContext":
                    contextAttributes = (int[]) args[3];
                    // Records the attribute list and returns no real context.
                    return EGL10.EGL_NO_CONTEXT;
                case "eglGetError":
                    return EGL10.EGL_SUCCESS;
            }
            // Any other EGL call returns null.
            return null;
        });
    }

    private static Object create(String nestedClass) throws Exception {
        // Builds the nested class through its no-argument constructor, which is made accessible
        // first.
        Constructor<?> constructor = Class.forName("com.evriNor.GameSurfaceView$" + nestedClass).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    @Test
    public void glViewRendererHandsTextureToEngineAndDrawsAfterFirstFrame() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).create().get();
        // The activity is built with create only; setupViews(1) then puts the GL surface view into
        // the root layout.
        activity.setupViews(1);
        assertSame(activity.rootLayout, GameActivity.glSurfaceView.getParent());
        ShadowLog.clear();
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
            // glGenTextures writes 7 at the given offset, so the engine is handed texture 7.
            if (method.getName().equals("glGenTextures")) ((int[]) args[1])[(int) args[2]] = 7;
            return null;
        });
        GameSurfaceView.FrameRenderer renderer = new GameSurfaceView.FrameRenderer();
        renderer.onSurfaceCreated(gl, null);
        renderer.onDrawFrame(gl);
        idle();
        // The surface and ready lines appear only after idle. The first draw, before any frame is
        // available, logs nothing.
        assertEquals(List.of("surface false texture 7 true", "surface ready"), logs("engine"));
        renderer.onFrameAvailable(GameSurfaceView.FrameRenderer.surfaceTexture);
        renderer.onDrawFrame(gl);
        assertEquals(List.of("frame available", "draw"), logs("engine").subList(2, 4));
        renderer.onSurfaceCreated(gl, null);
        // A second surface creation hands the texture over again.
        assertEquals("surface false texture 7 true", logs("engine").get(4));
        GameSurfaceView.FrameRenderer.releaseTexture();
        assertNull(GameSurfaceView.FrameRenderer.surfaceTexture);
    }

    @Test
    public void configChooserPicksExactRgb565WithoutAlpha() throws Exception {
        GLSurfaceView.EGLConfigChooser chooser = (GLSurfaceView.EGLConfigChooser) create("ConfigChooser");
        EGL10 egl = egl(new int[] { 8, 8, 8, 8, 0, 0 }, new int[] { 5, 6, 5, 8, 16, 0 }, new int[] { 5, 6, 5, 0, 16, 8 });
        // Of 8888, 565 with alpha and 565 without alpha, only the third is picked.
        assertSame(configs.keySet().toArray()[2], chooser.chooseConfig(egl, null));
        configs.remove(configs.keySet().toArray()[2]);
        // With that config gone, none qualifies and the chooser returns null. With no configs at
        // all it throws IllegalArgumentException.
        assertNull(chooser.chooseConfig(egl, null));
        configs.clear();
        try {
            chooser.chooseConfig(egl, null);
            throw new AssertionError("no exception");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void contextFactoryAsksForClientVersion2() throws Exception {
        ((GLSurfaceView.EGLContextFactory) create("ContextFactory")).createContext(egl(), null, null);
        // The context factory's attribute list must be exactly these three values, ending with
        // EGL_NONE.
        assertArrayEquals(new int[] { 0x3098, 2, EGL14.EGL_NONE }, contextAttributes);
    }
}
