// Stand-in for ZBar's Java binding, whose native library no registry serves for the JVM.
package net.sourceforge.zbar;

/** One decoded symbol, with ZBar's symbology and orientation numbers. */
public class Symbol
{
	public static final int NONE = 0;
	public static final int PARTIAL = 1;
	public static final int EAN8 = 8;
	public static final int UPCE = 9;
	public static final int ISBN10 = 10;
	public static final int UPCA = 12;
	public static final int EAN13 = 13;
	public static final int ISBN13 = 14;
	public static final int I25 = 25;
	public static final int DATABAR = 34;
	public static final int DATABAR_EXP = 35;
	public static final int CODABAR = 38;
	public static final int CODE39 = 39;
	public static final int PDF417 = 57;
	public static final int QRCODE = 64;
	public static final int CODE93 = 93;
	public static final int CODE128 = 128;

	public static final int ORIENT_UNKNOWN = -1;
	public static final int ORIENT_UP = 0;
	public static final int ORIENT_RIGHT = 1;
	public static final int ORIENT_DOWN = 2;
	public static final int ORIENT_LEFT = 3;

	private final String data;
	private final int type;
	private final int[] bounds;
	private final int orientation;

	Symbol(String data, int type, int[] bounds, int orientation)
	{
		this.data = data;
		this.type = type;
		this.bounds = bounds;
		this.orientation = orientation;
	}

	public String getData()
	{
		return data;
	}

	public int getType()
	{
		return type;
	}

	/** {x, y, width, height} */
	public int[] getBounds()
	{
		return bounds;
	}

	public int getOrientation()
	{
		return orientation;
	}
}
