package org.beltavex.soap.util;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;
import javax.xml.soap.SOAPElement;

/**
 * Reflection and class name helpers for the type mapping and WSDL code.
 */
public class JavaUtils {

	/**
	 * Primitive type names paired with their JVM type codes.
	 */
	private static final String[][] PRIMITIVE_CODES = { { "boolean", "Z" },
			{ "byte", "B" }, { "char", "C" }, { "short", "S" }, { "int", "I" },
			{ "long", "J" }, { "float", "F" }, { "double", "D" } };

	/**
	 * Converts an array or Collection to the array or Collection type destClass, converting
	 * each item to the component type. Null items leave the array slot at its default value.
	 * A boxed value asked for as its primitive type is returned as it is, and so is any value
	 * no rule applies to. Failures surface as unchecked exceptions.
	 */
	public static Object convert(Object arg, Class destClass) {
		// A primitive target returns the boxed value as is; Array.set unwraps it when it lands in
		// a primitive array.
		if (null == arg || null == destClass || destClass.isInstance(arg)
				|| destClass.isPrimitive() || !isContainer(arg)) {
			return arg;
		}

		// Arrays and Collections are first gathered into one list, so both share the conversion
		// below.
		List items = new ArrayList();
		if (arg instanceof Collection) {
			items.addAll((Collection) arg);
		} else {
			// Array.get boxes primitive elements, so an int[] yields Integer items.
			int length = Array.getLength(arg);
			for (int i = 0; i < length; i++) {
				items.add(Array.get(arg, i));
			}
		}

		if (destClass.isArray()) {
			Class componentType = destClass.getComponentType();
			// Sized from the item count: a 3-item List turned into String[] gives a String[3].
			Object array = Array.newInstance(componentType, items.size());
			int i = 0;
			for (Iterator iterator = items.iterator(); iterator.hasNext(); i++) {
				Object item = iterator.next();
				if (null != item) {
					// Array.set unwraps and widens boxed values for primitive arrays.
					Array.set(array, i, convert(item, componentType));
				}
			}
			return array;
		}

		if (Collection.class.isAssignableFrom(destClass)) {
			Collection collection;
			// The tests ask whether an ArrayList or HashSet fits destClass, so List or Collection
			// gets an ArrayList and Set a HashSet.
			if (destClass.isAssignableFrom(ArrayList.class)) {
				collection = new ArrayList();
			} else if (destClass.isAssignableFrom(HashSet.class)) {
				collection = new HashSet();
			} else {
				try {
					// Any other Collection class needs an accessible no-argument constructor, or
					// an IllegalArgumentException is thrown.
					collection = (Collection) destClass.getDeclaredConstructor(new Class[0])
							.newInstance(new Object[0]);
				} catch (Exception ex) {
					throw new IllegalArgumentException(ex.toString());
				}
			}
			// Items are added unconverted, unlike array elements; a HashSet also drops duplicates.
			collection.addAll(items);
			return collection;
		}
		// A container asked for as a non-container type, such as String, comes back unchanged.
		return arg;
	}

	/**
	 * Tells whether convert can turn obj into destClass: obj already is one, is the boxed form
	 * of the primitive destClass, or is an array or Collection and destClass is an array or
	 * Collection type. The items themselves are not checked.
	 */
	public static boolean isConvertable(Object obj, Class destClass) {
		if (null == destClass) {
			return false;
		}
		if (null == obj) {
			// null fits any reference type but no primitive.
			return !destClass.isPrimitive();
		}
		if (destClass.isInstance(obj)) {
			return true;
		}
		if (destClass.isPrimitive()) {
			// Only the exact wrapper counts: an Integer fits int, a Short does not.
			return getWrapperClass(destClass).isInstance(obj);
		}
		return isContainer(obj)
				&& (destClass.isArray() || Collection.class.isAssignableFrom(destClass));
	}

	private static boolean isContainer(Object obj) {
		return obj instanceof Collection || obj.getClass().isArray();
	}

	/**
	 * Returns the wrapper class of a primitive type, or null for any other class.
	 */
	public static Class getWrapperClass(Class primitive) {
		if (primitive == int.class)
			return Integer.class;
		if (primitive == long.class)
			return Long.class;
		if (primitive == short.class)
			return Short.class;
		if (primitive == byte.class)
			return Byte.class;
		if (primitive == boolean.class)
			return Boolean.class;
		if (primitive == char.class)
			return Character.class;
		if (primitive == float.class)
			return Float.class;
		if (primitive == double.class)
			return Double.class;
		return null;
	}

	/**
	 * Turns a JVM class name into its source form, e.g. "[I" into "int[]" and
	 * "[Ljava.lang.String;" into "java.lang.String[]". Other names are returned unchanged.
	 */
	public static String getTextClassName(String className) {
		if (null == className || !className.startsWith("[")) {
			return className;
		}
		int dims = 0;
		// dims counts the leading '[' characters: "[[I" gives 2 and the code "I".
		while (className.charAt(dims) == '[') {
			dims++;
		}
		String code = className.substring(dims);
		StringBuffer sb = new StringBuffer();
		if (code.startsWith("L")) {
			// Strips the 'L' and the trailing ';': "Ljava.lang.String;" gives "java.lang.String".
			sb.append(code.substring(1, code.length() - 1));
		} else {
			// An unknown code appends nothing, so only the brackets remain.
			for (int i = 0; i < PRIMITIVE_CODES.length; i++) {
				if (PRIMITIVE_CODES[i][1].equals(code)) {
					sb.append(PRIMITIVE_CODES[i][0]);
				}
			}
		}
		for (int i = 0; i < dims; i++) {
			sb.append("[]");
		}
		return sb.toString();
	}

	/**
	 * The reverse of getTextClassName: "int[]" gives "[I" and "java.lang.String[]" gives
	 * "[Ljava.lang.String;". Names without trailing "[]" are returned unchanged.
	 */
	public static String getLoadableClassName(String className) {
		if (null == className || !className.endsWith("[]")) {
			return className;
		}
		StringBuffer sb = new StringBuffer();
		String component = className;
		// One '[' per trailing "[]": "int[][]" gives "[[" and the component "int".
		while (component.endsWith("[]")) {
			sb.append('[');
			component = component.substring(0, component.length() - 2);
		}
		for (int i = 0; i < PRIMITIVE_CODES.length; i++) {
			if (PRIMITIVE_CODES[i][0].equals(component)) {
				return sb.append(PRIMITIVE_CODES[i][1]).toString();
			}
		}
		// Any non-primitive component becomes an object code, so "Foo[]" gives "[LFoo;".
		return sb.append('L').append(component).append(';').toString();
	}

	/**
	 * A JAX-RPC enumeration class has a public static fromString(String) and a public
	 * getValue().
	 */
	public static boolean isEnumClass(Class cls) {
		try {
			// getMethod finds only public methods, inherited ones included; getValue must take no
			// arguments.
			Method fromString = cls.getMethod("fromString", new Class[] { String.class });
			cls.getMethod("getValue", new Class[0]);
			// A public instance fromString does not qualify; getValue may be static or not.
			return Modifier.isStatic(fromString.getModifiers());
		} catch (NoSuchMethodException ex) {
			return false;
		}
	}

	/**
	 * A bean class is a class outside java.* that is neither primitive nor an array and has a
	 * public no-argument constructor.
	 */
	public static boolean isBeanClass(Class cls) {
		// Every class under java. is refused, even one with a public no-argument constructor.
		if (cls.isPrimitive() || cls.isArray() || cls.getName().startsWith("java.")) {
			return false;
		}
		try {
			// getConstructor sees only public constructors, so a package-private one gives false;
			// an abstract class with a public one still passes.
			cls.getConstructor(new Class[0]);
			return true;
		} catch (NoSuchMethodException ex) {
			return false;
		}
	}

	/**
	 * Returns the part after the last '.', so "a.b.Outer$Inner" gives "Outer$Inner".
	 */
	public static String extractShortClassName(String className) {
		// Without a '.', lastIndexOf gives -1 and the whole name is returned.
		return className.substring(className.lastIndexOf('.') + 1);
	}

	/**
	 * The document-style signatures JavaProvider.getDocumentMethod accepts:
	 * SOAPElement[] m(SOAPElement[]) or SOAPElement[] m(DataHandler[], SOAPElement[]).
	 */
	public static boolean isMethodOfDocumentStyle(Method method) {
		Class[] parameterTypes = method.getParameterTypes();
		// Types must match exactly: a method taking Object[] or returning a single SOAPElement is
		// rejected.
		return (1 == parameterTypes.length ? parameterTypes[0] == SOAPElement[].class
				: 2 == parameterTypes.length && parameterTypes[0] == DataHandler[].class
						&& parameterTypes[1] == SOAPElement[].class)
				&& method.getReturnType() == SOAPElement[].class;
	}
}
