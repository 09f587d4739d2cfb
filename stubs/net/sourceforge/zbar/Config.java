// Stand-in for ZBar's Java binding, whose native library no registry serves for the JVM.
package net.sourceforge.zbar;

/** Scanner settings, with ZBar's numbers. */
public class Config
{
	public static final int ENABLE = 0;
	public static final int X_DENSITY = 0x100;
	public static final int Y_DENSITY = 0x101;
}
