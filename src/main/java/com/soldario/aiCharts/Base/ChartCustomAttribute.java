package com.soldario.aiCharts.Base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * Implements register customize property for any object. Provide static properties
 * for objects properties. <br>
 * Attribute is some data that independent from other
 * chart/series/axis features; can be used in formatters or
 * loaded from external data source.
 * 
 */
public final class ChartCustomAttribute<TValue> {

	/**
	 * The name of attribute. Spaces are not allowed.
	 */
	public final String Name;

	/**
	 * The attribute value type. Used for parsing custom attributes.
	 */
	public final Class<TValue> Type;

	/**
	 * The class that owns the attribute. 
	 */
	public final Class<?> Owner;

	/**
	 * The attribute default value.
	 */
	public final TValue DefaultValue;
	
	/**
	 * Sequence number taken from a global counter at construction, unique per attribute and also
	 * its hash code.
	 */
	protected final int Index;

	//
	// static fields
	//

	// counter
	private static int g_index = 0;

	// static properties
	private static final ArrayList<ChartCustomAttribute<?>> g_properties = new ArrayList<ChartCustomAttribute<?>>();

	/**
	 * Initializes a new instance of the {@link ChartCustomAttribute} class.
	 * @param name the attribute name.
	 * @param owner owner class
	 * @param type the attribute value type.
	 * @param defaultValue the attribute default value.
	 */
	protected ChartCustomAttribute(String name, Class<?> owner, Class<TValue> type, TValue defaultValue) {
		Name = name;
		Owner = owner;
		DefaultValue = defaultValue;
		Type = type;

		// Not synchronized; concurrent construction can give duplicate indexes.
		Index = g_index++;
	}

	/**
	 * Register new attribute for the owner class.
	 * @param name the attribute name.
	 * @param owner owner class
	 * @param type the attribute value type.
	 * @param defaultValue the attribute default value.
	 * @return new attribute.
	 */
	public static <TValue> ChartCustomAttribute<TValue> register(String name, Class<?> owner, Class<TValue> type, TValue defaultValue) {
		validateName(name);
		
		// check uniqueness
		for (ChartCustomAttribute<?> attr : g_properties) {
			// Names only need to be unique per owner class, and this check is case-sensitive while
			// lookups ignore case, so names differing only in case are both accepted but only the
			// first is found.
			if (attr.Name.equals(name) && (attr.Owner == owner)) {
				throw new InvalidParameterException("Attribute already presents");
			}
		}

		final ChartCustomAttribute<TValue> newAttr = new ChartCustomAttribute<TValue>(name, owner, type, defaultValue);
		g_properties.add(newAttr);

		return newAttr;
	}

	/**
	 * Find attribute in <see cref="g_properties"/> with defined <code>name</code>.
	 * 
	 * @param name the attribute name to return.
	 * @return found attribute or <code>null</code> value.
	 */
	protected static ChartCustomAttribute<?> findAttribute(String name) {
		for (ChartCustomAttribute<?> prop : g_properties) {
			// Returns the first registered match across all owners, so equal names on different
			// owners resolve to the earliest one.
			if (prop.Name.equalsIgnoreCase(name)) {
				return prop;
			}
		}

		return null;
	}

	/**
	 * Find attribute for defined <code>owner</code> class in <see cref="g_properties"/> with defined <code>name</code>.
	 * 
	 * @param name the attribute name to return.
	 * @return found attribute or <code>null</code> value.
	 */
	protected static ChartCustomAttribute<?> findAttribute(Class<?> owner, String name) {
		for (ChartCustomAttribute<?> prop : g_properties) {
			if ((prop.Owner == owner) && prop.Name.equalsIgnoreCase(name)) {
				return prop;
			}
		}

		return null;
	}

	private static void validateName(String name) {
		for (char c : name.toCharArray()) {
			// Only the space character is rejected; tabs and other whitespace pass.
			if (c == ' ') {
				throw new InvalidParameterException("name");
			}
		}
	}

	/**
	 * Helps to parse defined String as defined type.
	 */
	@SuppressWarnings("unchecked")
	protected TValue parse(String value) {
		Method valueOfMethod;

		try {
			// Relies on a public static valueOf(String) on the value type, as the boxed primitives
			// and String have.
			valueOfMethod = Type.getMethod("valueOf", String.class);
			try {
				return (TValue) valueOfMethod.invoke(null, value);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		// Every failure is printed and turns into null, so callers cannot tell a bad value from a
		// missing parser.
		return null;
	}
	
	@Override
	public int hashCode() {
		return Index;
	}

}
