package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for Android's EGLContext on the test and start class path. Its EGL offers one config
 * that supports GL ES 2 (libGDX checks that first), finds no display (other calls answer null,
 * false or 0) and reports EGL_SUCCESS as its error, so GLSurfaceView's GL thread stops at once;
 * the tests and the start drive the frames themselves.
 */
public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				if (method.getName().equals("eglGetError")) {
					return EGL10.EGL_SUCCESS;
				}
				// Reports one match but writes no config into the array, unlike Android's EGL,
				// which fills it.
				if (method.getName().equals("eglChooseConfig")) {
					((int[]) args[4])[0] = 1;
					return Boolean.TRUE;
				}
				return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
