// Stand-in for ZBar's Java binding, whose native library no registry serves for the JVM.
package net.sourceforge.zbar;

/**
 * An image to scan. Only "Y800" is read: 8-bit grey, one byte a pixel, row by row; a camera's
 * NV21 preview frame begins with exactly that plane.
 */
public class Image
{
	final int width;
	final int height;
	byte[] data;

	public Image(int width, int height, String format)
	{
		if (!"Y800".equals(format))
		{
			throw new IllegalArgumentException("unsupported format " + format);
		}
		this.width = width;
		this.height = height;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}
}
