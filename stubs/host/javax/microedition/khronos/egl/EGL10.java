package javax.microedition.khronos.egl;

/**
 * Stand-in for Android's EGL10 on the test and start class path: the real one binds native EGL,
 * which does not exist here. Only the members that GLSurfaceView calls; see EGLContext.getEGL.
 */
public interface EGL10 extends EGL {
	Object EGL_DEFAULT_DISPLAY = null;
	/**
	 * These three are null here, unlike Android, where they are EGL objects with handle 0.
	 */
	EGLDisplay EGL_NO_DISPLAY = null;
	EGLContext EGL_NO_CONTEXT = null;
	EGLSurface EGL_NO_SURFACE = null;
	int EGL_SUCCESS = 0x3000;

	boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count);

	EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs);

	EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs);

	boolean eglDestroyContext(EGLDisplay display, EGLContext context);

	boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);

	boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value);

	EGLDisplay eglGetDisplay(Object display);

	int eglGetError();

	boolean eglInitialize(EGLDisplay display, int[] version);

	boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);

	boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface);

	boolean eglTerminate(EGLDisplay display);
}
