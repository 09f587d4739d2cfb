// Stand-in for the AIR runtime's FREBitmapData: the AIR runtime is a host program that no registry serves.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An ActionScript BitmapData. Its bits are what AIR hands to native code: one 32-bit
 * premultiplied ARGB word a pixel, row by row, in the machine's byte order.
 */
public class FREBitmapData extends FREObject
{
	private final int _width;
	private final int _height;
	private final ByteBuffer _bits;
	private boolean _acquired;

	/** @param argb straight (not premultiplied) ARGB colours, row by row */
	public FREBitmapData(int width, int height, int[] argb)
	{
		_width = width;
		_height = height;
		_bits = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
		for (int c : argb)
		{
			int a = c >>> 24;
			_bits.putInt((a << 24) | (((c >> 16) & 0xff) * a / 255) << 16 | (((c >> 8) & 0xff) * a / 255) << 8 | (c & 0xff) * a / 255);
		}
		_bits.rewind();
	}

	public void acquire()
	{
		_acquired = true;
	}

	public void release()
	{
		_acquired = false;
	}

	public int getWidth()
	{
		return _width;
	}

	public int getHeight()
	{
		return _height;
	}

	/** Only between acquire and release. */
	public ByteBuffer getBits()
	{
		if (!_acquired)
		{
			throw new IllegalStateException("BitmapData not acquired");
		}
		return _bits.duplicate().order(ByteOrder.nativeOrder());
	}
}
