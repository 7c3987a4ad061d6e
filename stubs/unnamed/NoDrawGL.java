// Stand-in for the GL thread's GL10 where there is no EGL (under Robolectric): it hands out
// texture names and draws nothing. Every other call is ignored.
package unnamed;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Texture names count up from 1 for each proxy, so two calls for two names give 1, 2, then 3, 4.
 */
public final class NoDrawGL
{
	public static GL10 create()
	{
		final int[] lastName = {0};
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures")) {
						int[] names = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++)
							names[(Integer) args[2] + i] = ++lastName[0];
					}
					return null;
				});
	}
}
