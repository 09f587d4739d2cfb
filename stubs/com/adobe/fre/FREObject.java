// Stand-in for the AIR runtime's FREObject: the AIR runtime is a host program that no registry serves.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

/**
 * An ActionScript value: a boolean, an int, a String, or a plain Object with named properties.
 * Reading a value as another type throws, as the runtime does.
 */
public class FREObject
{
	private final Object _value;
	private final Map<String, FREObject> _properties = new HashMap<String, FREObject>();

	/** A plain ActionScript Object with no properties. */
	public FREObject()
	{
		this(null);
	}

	protected FREObject(Object value)
	{
		_value = value;
	}

	public static FREObject newObject(boolean value)
	{
		return new FREObject(value);
	}

	public static FREObject newObject(int value)
	{
		return new FREObject(value);
	}

	public static FREObject newObject(String value)
	{
		return new FREObject(value);
	}

	/** The named property, or null where the object has none. */
	public FREObject getProperty(String name)
	{
		return _properties.get(name);
	}

	public void setProperty(String name, FREObject value)
	{
		_properties.put(name, value);
	}

	/**
	 * A type mismatch throws ClassCastException here, not the runtime's FRETypeMismatchException.
	 */
	public boolean getAsBool()
	{
		return (Boolean) _value;
	}

	public int getAsInt()
	{
		return (Integer) _value;
	}

	public String getAsString()
	{
		return (String) _value;
	}

	@Override
	public String toString()
	{
		return String.valueOf(_value);
	}
}
