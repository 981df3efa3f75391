// Stand-in for the Xposed framework's XposedHelpers: plain reflection. A missing class, method or
// field throws an Error, as under the framework; hooks are handed to XposedBridge.
package de.robv.android.xposed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class XposedHelpers {
	private static final Map<Object, Map<String, Object>> additionalFields = new WeakHashMap<>();

	private XposedHelpers() {
	}

	public static final class ClassNotFoundError extends Error {
		public ClassNotFoundError(String message, Throwable cause) {
			super(message, cause);
		}
	}

	public static Class<?> findClass(String className, ClassLoader classLoader) {
		if (classLoader == null) {
			classLoader = XposedBridge.class.getClassLoader();
		}
		String name = className;
		while (true) {
			try {
				return Class.forName(name, false, classLoader);
			} catch (ClassNotFoundException | LinkageError e) {
				// "a.b.Outer.Inner" names a nested class: try the last dot as '$'.
				int dot = name.lastIndexOf('.');
				if (dot < 0) {
					throw new ClassNotFoundError(className, e);
				}
				name = name.substring(0, dot) + '$' + name.substring(dot + 1);
			}
		}
	}

	private static Class<?>[] parameterTypes(Class<?> clazz, Object[] typesAndCallback) {
		Class<?>[] types = new Class<?>[typesAndCallback.length - 1];
		for (int i = 0; i < types.length; i++) {
			Object type = typesAndCallback[i];
			types[i] = type instanceof Class ? (Class<?>) type : findClass((String) type, clazz.getClassLoader());
		}
		return types;
	}

	private static XC_MethodHook callback(Object[] typesAndCallback) {
		if (typesAndCallback.length == 0 || !(typesAndCallback[typesAndCallback.length - 1] instanceof XC_MethodHook)) {
			throw new IllegalArgumentException("no callback defined");
		}
		return (XC_MethodHook) typesAndCallback[typesAndCallback.length - 1];
	}

	public static Member findAndHookMethod(Class<?> clazz, String methodName, Object... parameterTypesAndCallback) {
		XC_MethodHook callback = callback(parameterTypesAndCallback);
		Method method = findMethodExact(clazz, methodName, parameterTypes(clazz, parameterTypesAndCallback));
		XposedBridge.hookMethod(method, callback);
		return method;
	}

	public static Member findAndHookConstructor(Class<?> clazz, Object... parameterTypesAndCallback) {
		XC_MethodHook callback = callback(parameterTypesAndCallback);
		Constructor<?> constructor = findConstructorExact(clazz, parameterTypes(clazz, parameterTypesAndCallback));
		XposedBridge.hookMethod(constructor, callback);
		return constructor;
	}

	private static Method findMethodExact(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
		try {
			Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
			method.setAccessible(true);
			return method;
		} catch (NoSuchMethodException e) {
			throw new NoSuchMethodError(clazz.getName() + '#' + methodName + Arrays.toString(parameterTypes) + "#exact");
		}
	}

	public static Constructor<?> findConstructorExact(Class<?> clazz, Class<?>... parameterTypes) {
		try {
			Constructor<?> constructor = clazz.getDeclaredConstructor(parameterTypes);
			constructor.setAccessible(true);
			return constructor;
		} catch (NoSuchMethodException e) {
			throw new NoSuchMethodError(clazz.getName() + Arrays.toString(parameterTypes) + "#exact");
		}
	}

	private static Class<?> boxed(Class<?> type) {
		if (!type.isPrimitive()) return type;
		if (type == int.class) return Integer.class;
		if (type == boolean.class) return Boolean.class;
		if (type == long.class) return Long.class;
		if (type == float.class) return Float.class;
		if (type == double.class) return Double.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		return Character.class;
	}

	/** The first method of that name, in the class or above it, that takes these arguments. */
	private static Method findMethodFor(Class<?> clazz, String methodName, Object[] args) {
		// This returns the first method, walking up from the class, whose arguments fit. Xposed's
		// callMethod instead picks the best match, with the most specific parameter types, among
		// all fitting methods.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			candidates:
			for (Method method : c.getDeclaredMethods()) {
				Class<?>[] types = method.getParameterTypes();
				if (!method.getName().equals(methodName) || types.length != args.length) continue;
				for (int i = 0; i < types.length; i++) {
					if (args[i] == null ? types[i].isPrimitive() : !boxed(types[i]).isInstance(args[i])) continue candidates;
				}
				method.setAccessible(true);
				return method;
			}
		}
		throw new NoSuchMethodError(clazz.getName() + '#' + methodName + "#bestmatch");
	}

	public static Object callMethod(Object obj, String methodName, Object... args) {
		// In this stub the method is run through invokeOriginalMethod, which throws on the
		// method's own unchecked exception. Xposed's callMethod wraps such an exception in an
		// InvocationTargetError.
		return XposedBridge.invokeOriginalMethod(findMethodFor(obj.getClass(), methodName, args), obj, args);
	}

	public static Object callStaticMethod(Class<?> clazz, String methodName, Object... args) {
		return XposedBridge.invokeOriginalMethod(findMethodFor(clazz, methodName, args), null, args);
	}

	private static Field findField(Class<?> clazz, String fieldName) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException ignored) {
			}
		}
		throw new NoSuchFieldError(clazz.getName() + '#' + fieldName);
	}

	private static Object get(Object obj, Class<?> clazz, String fieldName) {
		try {
			return findField(clazz, fieldName).get(obj);
		} catch (IllegalAccessException e) {
			throw new IllegalAccessError(e.getMessage());
		}
	}

	private static void set(Object obj, String fieldName, Object value) {
		try {
			findField(obj.getClass(), fieldName).set(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalAccessError(e.getMessage());
		}
	}

	public static Object getObjectField(Object obj, String fieldName) {
		return get(obj, obj.getClass(), fieldName);
	}

	public static boolean getBooleanField(Object obj, String fieldName) {
		return (Boolean) getObjectField(obj, fieldName);
	}

	public static int getIntField(Object obj, String fieldName) {
		return (Integer) getObjectField(obj, fieldName);
	}

	public static long getLongField(Object obj, String fieldName) {
		return (Long) getObjectField(obj, fieldName);
	}

	public static float getFloatField(Object obj, String fieldName) {
		return (Float) getObjectField(obj, fieldName);
	}

	public static Object getStaticObjectField(Class<?> clazz, String fieldName) {
		return get(null, clazz, fieldName);
	}

	public static void setObjectField(Object obj, String fieldName, Object value) {
		set(obj, fieldName, value);
	}

	public static void setBooleanField(Object obj, String fieldName, boolean value) {
		set(obj, fieldName, value);
	}

	public static void setIntField(Object obj, String fieldName, int value) {
		set(obj, fieldName, value);
	}

	public static Object setAdditionalInstanceField(Object obj, String key, Object value) {
		synchronized (additionalFields) {
			return additionalFields.computeIfAbsent(obj, o -> new HashMap<>()).put(key, value);
		}
	}

	public static Object getAdditionalInstanceField(Object obj, String key) {
		synchronized (additionalFields) {
			Map<String, Object> fields = additionalFields.get(obj);
			return fields == null ? null : fields.get(key);
		}
	}
}
