// Stand-in for the AIR runtime's FREFunction: the AIR runtime is a host program that no registry serves.
package com.adobe.fre;

/**
 * A native function that ActionScript calls by the name its context registers.
 */
public interface FREFunction
{
	FREObject call(FREContext context, FREObject[] args);
}
