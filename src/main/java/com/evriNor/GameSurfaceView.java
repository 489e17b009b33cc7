/*
 * Provides an OpenGL ES 2.0 view for the game: the constructor installs a context factory, a
 * config chooser that wants exactly 5/6/5 colour with no alpha, and a renderer, and the view draws
 * only when asked. The renderer keeps one static SurfaceTexture across surface re-creations, hands
 * its texture id to com.cocos2dx.lib.l.e and posts message 3 to GameActivity.renderHandler. Each
 * new frame on that texture calls com.cocos2dx.lib.l.n, and onDrawFrame calls com.cocos2dx.lib.l.p
 * once the first frame has arrived.
 */
package com.evriNor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class GameSurfaceView extends GLSurfaceView {
	private static String logTag = "2400";
	/**
	 * The context factory and config chooser are set before setRenderer, which GLSurfaceView
	 * requires because setRenderer starts the render thread; the render mode can only be set after
	 * it.
	 */
	public GameSurfaceView(Context context){
		super(context);
		setEGLContextFactory(new ContextFactory());
		setEGLConfigChooser(new ConfigChooser());
		setRenderer(new FrameRenderer());
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	private static final class ConfigChooser implements EGLConfigChooser {

		private static int RENDER_BIT = EGL14.EGL_OPENGL_ES2_BIT;
		/**
		 * Asks EGL for at least 4 bits per colour channel and ES 2.0 support; selectConfig then
		 * narrows the matches.
		 */
		private static int[] configSpec = {
			EGL14.EGL_RED_SIZE, 4,
			EGL14.EGL_GREEN_SIZE, 4,
			EGL14.EGL_BLUE_SIZE, 4,
			EGL14.EGL_RENDERABLE_TYPE, RENDER_BIT,
			EGL14.EGL_NONE
		};
		private int[] m_value = new int[1];
		/**
		 * Exact colour and alpha sizes wanted by selectConfig, plus minimum depth and stencil
		 * sizes; with minimums of 0, depth and stencil sizes of 0 or more pass.
		 */
		protected int m_redSize = 5;
		protected int m_greenSize = 6;
		protected int m_blueSize = 5;
		protected int m_alphaSize = 0;
		protected int m_depthSize = 0;
		protected int m_stencilSize = 0;
		public ConfigChooser(){}

		/**
		 * Calls eglChooseConfig twice, first with no array to learn the count and then to fill an
		 * array of that size. No match at all throws IllegalArgumentException, while matches with
		 * no exact 5/6/5/0 config make selectConfig return null.
		 */
		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display){
			//Get number of matching configs, then prepare matching config array
			int[] num_config = new int[1];
			egl.eglChooseConfig(display, configSpec, null, 0, num_config);

			int numConfigs = num_config[0];

			if (numConfigs <= 0) {
				throw new IllegalArgumentException("No configs match configSpec");
			}

			EGLConfig[] configs = new EGLConfig[numConfigs];
			egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
			return selectConfig(egl, display, configs);
		}

		/**
		 * Returns the first config in EGL's order whose colour sizes are exactly 5, 6 and 5 with
		 * alpha 0; an 8/8/8/8 config satisfies configSpec but is skipped here.
		 */
		private EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
			for(EGLConfig config : configs) {
				int d = getConfigAttrib(egl, display, config,
						EGL14.EGL_DEPTH_SIZE);
				int s = getConfigAttrib(egl, display, config,
						EGL14.EGL_STENCIL_SIZE);
				if ((d >= m_depthSize) && (s >= m_stencilSize)) {
					int r = getConfigAttrib(egl, display, config,
							EGL14.EGL_RED_SIZE);
					int g = getConfigAttrib(egl, display, config,
							EGL14.EGL_GREEN_SIZE);
					int b = getConfigAttrib(egl, display, config,
							EGL14.EGL_BLUE_SIZE);
					int a = getConfigAttrib(egl, display, config,
							EGL14.EGL_ALPHA_SIZE);
					if ((r == m_redSize) && (g == m_greenSize)
							&& (b == m_blueSize) && (a == m_alphaSize)) {
						return config;
					}
				}
			}
			return null;
		}

		/**
		 * Returns 0 when the query fails, so a failed colour query rules the config out while a
		 * failed alpha, depth or stencil query counts as 0.
		 */
		private int getConfigAttrib(EGL10 egl, EGLDisplay display,
				EGLConfig config, int attribute) {
			if (egl.eglGetConfigAttrib(display, config, attribute, m_value)) {
				return m_value[0];
			}
			return 0;
		}
	}

	/**
	 * Requests an ES 2.0 context through EGL_CONTEXT_CLIENT_VERSION 2 with no shared context;
	 * since eglGetError resets the error it returns, draining errors before creation makes the
	 * second check report only what eglCreateContext raised.
	 */
	private static final class ContextFactory implements EGLContextFactory {
		private static int contextClientVersionAttr = EGL14.EGL_CONTEXT_CLIENT_VERSION;
		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
			Log.w(logTag, "creating OpenGL ES 2.0 context");
			checkEglError("Before eglCreateContext", egl);
			int[] attrib_list = { contextClientVersionAttr, 2, EGL14.EGL_NONE };
			EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
			checkEglError("After eglCreateContext", egl);
			return context;
		}

		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	}
	public static final class FrameRenderer implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer{
		public static SurfaceTexture surfaceTexture = null;
		private static int[] glTextures = new int[1];
		private boolean frameAvailable = false;
		/**
		 * Detaches this renderer before release and clears the field, so the next onSurfaceCreated
		 * generates a new texture; surfaceTexture must be non-null when this is called.
		 */
		public static void releaseTexture(){
			surfaceTexture.setOnFrameAvailableListener(null);
			surfaceTexture.release();
			surfaceTexture = null;
		}
		@Override
		public void onFrameAvailable(SurfaceTexture st) {
			// frameAvailable only ever turns true here; it holds back onDrawFrame until the first
			// frame.
			if(!frameAvailable) frameAvailable = true;
			com.cocos2dx.lib.l.n();
		}
		@Override
		public void onDrawFrame(GL10 gl) {
			if (frameAvailable) {
				com.cocos2dx.lib.l.p();
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// The SurfaceTexture is static and survives surface re-creation; when it is reused, the
			// static glTextures still holds its texture id for the native call.
			if(surfaceTexture == null) {
				gl.glGenTextures(1, glTextures, 0);
				surfaceTexture = new SurfaceTexture(glTextures[0]);
				surfaceTexture.setOnFrameAvailableListener(this);
			}
			com.cocos2dx.lib.l.e(null, glTextures[0], surfaceTexture);
			GameActivity.renderHandler.sendEmptyMessage(3);
		}
	}
    /**
     * Loops until eglGetError returns EGL_SUCCESS, logging each error code in hex under logTag
     * with the prompt in front.
     */
    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(logTag, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }
}
