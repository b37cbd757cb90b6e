/*
 * Stand-in for the Guiffy Inside library (com.guiffy.inside), which no registry serves.
 */
package com.guiffy.inside;

/** Told when a diff or merge run ends. */
public interface GuiffyExit
{
	/** @param bSavedMerge whether the run wrote the merged result */
	void guiffyExit( boolean bSavedMerge );
}
