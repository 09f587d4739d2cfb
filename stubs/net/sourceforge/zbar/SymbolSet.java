// Stand-in for ZBar's Java binding, whose native library no registry serves for the JVM.
package net.sourceforge.zbar;

import java.util.Iterator;
import java.util.List;

/** The symbols of one scan. */
public class SymbolSet implements Iterable<Symbol>
{
	private final List<Symbol> symbols;

	SymbolSet(List<Symbol> symbols)
	{
		this.symbols = symbols;
	}

	public Iterator<Symbol> iterator()
	{
		return symbols.iterator();
	}
}
