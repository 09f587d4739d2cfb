// Stand-in for ZBar's Java binding, whose native library no registry serves for the JVM: it hands
// the decoding on to ZXing.
// - ENABLE is honoured: only enabled symbologies are decoded and reported; all are enabled at
//   first. ZXing has no ISBN symbology: ISBN10 and ISBN13 are read and reported as EAN13.
// - X_DENSITY and Y_DENSITY are kept as ZBar's settings, but ZXing picks its own rows and columns
//   to scan, so they change nothing.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageScanner
{
	private static final Map<BarcodeFormat, Integer> SYMBOLOGIES = new EnumMap<BarcodeFormat, Integer>(BarcodeFormat.class);
	static
	{
		SYMBOLOGIES.put(BarcodeFormat.EAN_8, Symbol.EAN8);
		SYMBOLOGIES.put(BarcodeFormat.UPC_E, Symbol.UPCE);
		SYMBOLOGIES.put(BarcodeFormat.UPC_A, Symbol.UPCA);
		SYMBOLOGIES.put(BarcodeFormat.EAN_13, Symbol.EAN13);
		SYMBOLOGIES.put(BarcodeFormat.ITF, Symbol.I25);
		SYMBOLOGIES.put(BarcodeFormat.RSS_14, Symbol.DATABAR);
		SYMBOLOGIES.put(BarcodeFormat.RSS_EXPANDED, Symbol.DATABAR_EXP);
		SYMBOLOGIES.put(BarcodeFormat.CODABAR, Symbol.CODABAR);
		SYMBOLOGIES.put(BarcodeFormat.CODE_39, Symbol.CODE39);
		SYMBOLOGIES.put(BarcodeFormat.PDF_417, Symbol.PDF417);
		SYMBOLOGIES.put(BarcodeFormat.QR_CODE, Symbol.QRCODE);
		SYMBOLOGIES.put(BarcodeFormat.CODE_93, Symbol.CODE93);
		SYMBOLOGIES.put(BarcodeFormat.CODE_128, Symbol.CODE128);
	}

	private final Set<BarcodeFormat> enabled = EnumSet.copyOf(SYMBOLOGIES.keySet());
	private final Map<Integer, Integer> densities = new HashMap<Integer, Integer>();
	private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

	/** symbol 0 sets the config for every symbology. */
	public void setConfig(int symbol, int config, int value)
	{
		if (config != Config.ENABLE)
		{
			densities.put(config, value);
			return;
		}
		for (Map.Entry<BarcodeFormat, Integer> s : SYMBOLOGIES.entrySet())
		{
			boolean isbn = s.getValue() == Symbol.EAN13 && (symbol == Symbol.ISBN10 || symbol == Symbol.ISBN13);
			if (symbol == 0 || symbol == s.getValue() || isbn)
			{
				if (value != 0)
				{
					enabled.add(s.getKey());
				}
				else
				{
					enabled.remove(s.getKey());
				}
			}
		}
	}

	/** @return how many symbols were found */
	public int scanImage(Image image)
	{
		List<Symbol> symbols = new ArrayList<Symbol>();
		if (!enabled.isEmpty())
		{
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.POSSIBLE_FORMATS, enabled);
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					image.data, image.width, image.height, 0, 0, image.width, image.height, false)));
			try
			{
				for (Result r : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints))
				{
					symbols.add(new Symbol(r.getText(), SYMBOLOGIES.get(r.getBarcodeFormat()), bounds(r.getResultPoints()), orientation(r)));
				}
			}
			catch (NotFoundException e)
			{
				// nothing in this image
			}
		}
		results = new SymbolSet(symbols);
		return symbols.size();
	}

	public SymbolSet getResults()
	{
		return results;
	}

	private static int[] bounds(ResultPoint[] points)
	{
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = 0, maxY = 0;
		for (ResultPoint p : points)
		{
			minX = Math.min(minX, p.getX());
			minY = Math.min(minY, p.getY());
			maxX = Math.max(maxX, p.getX());
			maxY = Math.max(maxY, p.getY());
		}
		return new int[] { (int) minX, (int) minY, (int) (maxX - minX), (int) (maxY - minY) };
	}

	/** ZXing tells the orientation in degrees clockwise, for some symbologies only. */
	private static int orientation(Result r)
	{
		Map<ResultMetadataType, Object> metadata = r.getResultMetadata();
		Object degrees = metadata == null ? null : metadata.get(ResultMetadataType.ORIENTATION);
		return degrees == null ? Symbol.ORIENT_UNKNOWN : ((Integer) degrees / 90) % 4;
	}
}
