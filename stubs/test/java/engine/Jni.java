// Stand-in for the native game engine's calls into Java through JNI, which reach private methods too.
package engine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Jni {
    /**
     * Calls the method of that name and argument count declared on the target's class, and throws
     * what it throws.
     */
    public static Object call(Object target, String name, Object... args) throws Throwable {
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
