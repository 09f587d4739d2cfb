/*
 * Helpers shared by the extension's functions: debug logging, reporting exceptions to ActionScript
 * as status events, and turning AIR arrays and bitmap data into Java int arrays and Android
 * Bitmaps.
 */
package com.elsarix.extension.scanner.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.elsarix.extension.scanner.events.ExtensionEvent;

import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class FREUtils
{
	public static String TAG = FREUtils.class.getSimpleName();

	public static void log( String tag, String message )
	{
		Log.d( tag, message );
	}

	/**
	 * Logs the exception and reports it to the ActionScript side as an ExtensionEvent.ERROR.
	 */
	public static void handleException( FREContext context, Exception e )
	{
		Log.e( TAG, "Exception", e );
		context.dispatchStatusEventAsync( ExtensionEvent.ERROR, String.valueOf( e ) );
	}

	/**
	 * Converts element by element with getAsInt, and a zero-length array gives an empty int array.
	 */
	public static int[] GetObjectAsArrayOfNumbers( FREArray array ) throws Exception
	{
		int[] result = new int[ (int) array.getLength() ];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = array.getObjectAt( i ).getAsInt();
		}
		return result;
	}

	/**
	 * AIR's bits are premultiplied ARGB words in the machine's byte order; Android's colours are
	 * straight ARGB.
	 */
	public static Bitmap GetObjectAsBitmap( FREBitmapData bitmapData ) throws Exception
	{
		// acquire has to come before getWidth, getHeight and getBits, and release after the last
		// read of the buffer.
		bitmapData.acquire();
		int width = bitmapData.getWidth();
		int height = bitmapData.getHeight();
		IntBuffer words = bitmapData.getBits().order( ByteOrder.nativeOrder() ).asIntBuffer();
		int[] colours = new int[ width * height ];
		for (int i = 0; i < colours.length; i++)
		{
			int word = words.get( i );
			int a = word >>> 24;
			// Fully transparent pixels stay 0, which also keeps unpremultiply from dividing by a
			// zero alpha.
			if (a > 0)
			{
				colours[i] = (a << 24) | unpremultiply( word >> 16, a ) << 16 | unpremultiply( word >> 8, a ) << 8 | unpremultiply( word, a );
			}
		}
		bitmapData.release();
		return Bitmap.createBitmap( colours, width, height, Bitmap.Config.ARGB_8888 );
	}

	private static int unpremultiply( int channel, int alpha )
	{
		// Divides the premultiplied channel by alpha/255, capped at 255: channel 0x40 with alpha
		// 0x80 gives 64*255/128 = 127.
		return Math.min( 255, (channel & 0xff) * 255 / alpha );
	}
}
