package stubs.gpu;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

/**
 * Stand-in for the GPU (OpenGL ES 2.0, which cannot run here), for the tests and the start. It
 * answers libGDX's GL20 calls: it hands out ids for buffers, textures, framebuffers, shaders and
 * programs, reports every shader compiled and every program linked, answers the queries libGDX
 * makes, and draws nothing. install() puts it in Gdx.gl and Gdx.gl20.
 */
public final class StandInGL20 implements InvocationHandler {
	private int nextId = 1;

	public static GL20 create() {
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class },
				new StandInGL20());
	}

	public static GL20 install() {
		GL20 gl = create();
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		return gl;
	}

	@Override
	public synchronized Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		Class<?> type = method.getReturnType();
		if (name.startsWith("glGen") && args != null && args.length == 2 && args[1] instanceof IntBuffer) {
			IntBuffer ids = (IntBuffer) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				ids.put(ids.position() + i, nextId++);
			}
			return null;
		}
		// Ids and locations share one counter, so every call, even for a repeated or unknown name,
		// gives a new value, unlike GL, which repeats a name's location and gives -1 for unknown
		// names.
		if (name.startsWith("glGen") || name.startsWith("glCreate") || name.equals("glGetUniformLocation")
				|| name.equals("glGetAttribLocation")) {
			return nextId++;
		}
		switch (name) {
		case "glGetShaderiv":
			((IntBuffer) args[2]).put(0, (Integer) args[1] == GL20.GL_COMPILE_STATUS ? 1 : 0);
			return null;
		case "glGetProgramiv":
			((IntBuffer) args[2]).put(0, (Integer) args[1] == GL20.GL_LINK_STATUS ? 1 : 0);
			return null;
		case "glGetIntegerv":
			((IntBuffer) args[1]).put(0, 16);
			return null;
		case "glCheckFramebufferStatus":
			return GL20.GL_FRAMEBUFFER_COMPLETE;
		case "glGetString":
			return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0 stand-in" : "stand-in";
		case "toString":
			return "StandInGL20";
		case "hashCode":
			return System.identityHashCode(proxy);
		case "equals":
			return proxy == args[0];
		default:
			break;
		}
		if (type == String.class) {
			return "";
		}
		if (type == boolean.class) {
			return Boolean.FALSE;
		}
		if (type == int.class) {
			return 0;
		}
		return type == float.class ? 0f : null;
	}
}
