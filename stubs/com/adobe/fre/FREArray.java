// Stand-in for the AIR runtime's FREArray: the AIR runtime is a host program that no registry serves.
package com.adobe.fre;

/**
 * An ActionScript Array or Vector.
 */
public class FREArray extends FREObject
{
	private final FREObject[] _elements;

	public FREArray(FREObject... elements)
	{
		_elements = elements;
	}

	public long getLength()
	{
		return _elements.length;
	}

	public FREObject getObjectAt(long index)
	{
		return _elements[(int) index];
	}
}
