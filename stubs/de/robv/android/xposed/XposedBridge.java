// Stand-in for the Xposed framework's XposedBridge: logs to standard output and keeps each hook's
// callback with the member it was put on; nothing patches the running code.
package de.robv.android.xposed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class XposedBridge {
	/** Every hooked member with its callbacks, in the order they were hooked. */
	public static final Map<Member, List<XC_MethodHook>> hookedMethods = new LinkedHashMap<>();

	private XposedBridge() {
	}

	public static synchronized void log(String text) {
		System.out.println("Xposed: " + text);
	}

	public static synchronized void log(Throwable t) {
		System.out.println("Xposed: " + t);
	}

	static synchronized void hookMethod(Member method, XC_MethodHook callback) {
		if (method instanceof Method && Modifier.isAbstract(method.getModifiers())) {
			throw new IllegalArgumentException("Cannot hook abstract methods: " + method);
		}
		hookedMethods.computeIfAbsent(method, m -> new ArrayList<>()).add(callback);
	}

	public static Set<Member> hookAllMethods(Class<?> hookClass, String methodName, XC_MethodHook callback) {
		Set<Member> hooked = new HashSet<>();
		for (Method method : hookClass.getDeclaredMethods()) {
			if (method.getName().equals(methodName)) {
				hookMethod(method, callback);
				hooked.add(method);
			}
		}
		return hooked;
	}

	public static Set<Member> hookAllConstructors(Class<?> hookClass, XC_MethodHook callback) {
		Set<Member> hooked = new HashSet<>();
		for (Constructor<?> constructor : hookClass.getDeclaredConstructors()) {
			hookMethod(constructor, callback);
			hooked.add(constructor);
		}
		return hooked;
	}

	/** Calls the member itself, passing by its hooks; what it throws is thrown on, unchecked. */
	public static Object invokeOriginalMethod(Member method, Object thisObject, Object[] args) {
		try {
			if (method instanceof Constructor) {
				Constructor<?> constructor = (Constructor<?>) method;
				constructor.setAccessible(true);
				return constructor.newInstance(args);
			}
			Method m = (Method) method;
			m.setAccessible(true);
			return m.invoke(thisObject, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) throw (RuntimeException) cause;
			if (cause instanceof Error) throw (Error) cause;
			throw new RuntimeException(cause);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
