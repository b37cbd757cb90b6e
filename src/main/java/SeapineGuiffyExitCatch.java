import com.guiffy.inside.GuiffyExit;

/** Tracks whether a Guiffy run has ended and whether it saved the merge.
 * SeapineGuiffy and SeapineServerGuiffy poll these flags while the run goes on.
 */

public class SeapineGuiffyExitCatch implements GuiffyExit
{
	/**
	 * Written by the thread that ends the run and read by the caller that polls, hence volatile.
	 */
	volatile boolean bHasGuiffyExited;
	volatile boolean bDidGuiffySaveMerge;

    /** Called by Guiffy when a run ends.
     * @param bSavedMerge Whether the run saved the merged result.
     */
	public void guiffyExit( boolean bSavedMerge )
	{
		bDidGuiffySaveMerge = bSavedMerge;
		bHasGuiffyExited = true;
	}
}
