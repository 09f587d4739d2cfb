// Stand-in for the AIR runtime's FREExtension: the AIR runtime is a host program that no registry serves.
package com.adobe.fre;

/**
 * The class that the extension descriptor names; the runtime creates it, initializes it and asks
 * it for contexts.
 */
public interface FREExtension
{
	void initialize();

	FREContext createContext(String extId);

	void dispose();
}
