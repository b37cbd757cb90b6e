import com.guiffy.inside.GuiffyFrame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Properties;

import javax.swing.UIManager;

/** Wraps a Guiffy frame to do 2-way and 3-way diffs and merges,
 * either in the GUI or headless from the command line interface.
 */

public class SeapineGuiffy
{
	/**
	 * Single frame shared by every static method. It is null until main runs, so any Launch, Show
	 * or count call made before main throws NullPointerException.
	 */
	static GuiffyFrame gf;
	/**
	 * Holds the exit flag read by HasGuiffyExited. Every launch sets it to false before starting
	 * and back to true when the start throws.
	 */
	static SeapineGuiffyExitCatch sgec;

	/**
	 * Set from system properties in main and changed later through SetGuiffyResetToSavedSettings.
	 * Each launch reads it afresh.
	 */
	static boolean bResetToSavedSettings;
	static boolean bResetToolbars;
	/**
	 * Set only by the -AlwaysOnTop argument in main. Only the 2-way GUI diff acts on it.
	 */
	static boolean bWindowAlwaysOnTop;

    /** Shows Guiffy.
     */
	public static void ShowGuiffy( )
	{
		gf.setVisible( true );
		// Showing the frame also marks it as running, so HasGuiffyExited returns false while it is
		// visible.
		sgec.bHasGuiffyExited = false;
	}

    /** Hides Guiffy without killing it.
     */
	public static void HideGuiffy( )
	{
		gf.setVisible( false );
		// The frame stays alive, so the exit flag is left as it is.
	}

    /** Returns a boolean with whether GUI Diff window has been made visable.
     */
	public static boolean IsGuiffyVisible( )
	{
		return gf.isVisible( );
	}

    /** Brings Guiffy to top of display if Guiffy is visable.
     * If Guiffy is not visable, then this method does nothing.
     */
	public static void BringGuiffyToTop( )
	{
		// A hidden frame is never raised, so this cannot make Guiffy visible by itself.
		if ( IsGuiffyVisible( ) == true )
			gf.toFront( );
	}

    /** Returns if Guiffy have exited yet.
     * This will return true if GUI diff or merge has not been launched yet.
     * Otherwise this will return true once Guiffy has been shutdown.
     * This call won't block waiting for Guiffy to exit.
     * Guiffy can be hidden but not shutdown.
     */
	public static boolean HasGuiffyExited( )
	{
		// The flag starts true in main, so this returns true before any launch has happened.
		return sgec.bHasGuiffyExited;
	}

	/**
	 * Shortcut that passes an empty encoding, which selects the platform default.
	 */
	public static boolean Launch2WayGUIDiff( String sFile1, String sFile2,
											 String sFileName1, String sFileName2 )
	{
		return Launch2WayGUIDiff( sFile1, sFile2, sFileName1, sFileName2,
								  "" );
	}

    /** Launches a GUI Diff UI as a 2 way diff.
     * The utility will be compare file1 and file2, which will be in the left
     * and right panes.
     * @param sFile1 File to use in left pane, usually this is the yours file.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sFile2 File to use in right pane, usually this is the theirs file.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sFileName1 A Friendly name to show in the UI for the files.
     * Enter an empty string to not have any friendly name.
     * @param sFileName2 A Friendly name to show in the UI for the files.
     * Enter an empty string to not have any friendly name.
     * @param sEncoding Optional Java canonical string for encoding type.
     * Leave empty to use the platform default encoding.
     * @return Returns a boolean with whether GUI Diff UI was launched or not.
     */
	public static boolean Launch2WayGUIDiff( String sFile1, String sFile2,
											 String sFileName1, String sFileName2,
											 String sEncoding )
	{
		// Runs a collection before every launch except the 3-way CLI diff. This costs time on each
		// call.
		DoJavaGarbageCollection( );

		// Reset settings
		if ( SeapineGuiffy.bResetToSavedSettings == true )
		{
			// The frame is reused across calls, so this reset runs before any per-call setting is
			// applied. Otherwise the saved settings would overwrite them.
			gf.resetSavedSettings( );
		}
		if ( SeapineGuiffy.bResetToolbars == true )
		{
			// Hide toolbar defaults
			gf.setToolBarVisible( false );
			// When toolbar reset is on, every bar is hidden except the navigation bar, which stays
			// visible.
			gf.setEditBarVisible( false );
			gf.setOptsBarVisible( false );
			gf.setStyleBarVisible( false );
			gf.setViewsBarVisible( false );
			gf.setComparEditBarVisible( false );
			gf.setNavigationBarVisible( true );
		}
		// Parse and set charsets to use to open text
		gf.setEncodingAutoMode( false );
		if ( sEncoding.length( ) > 1 )
		{
			gf.set1stFileEncoding( sEncoding );
			gf.set2ndFileEncoding( sEncoding );
			gf.setParentFileEncoding( sEncoding );
			gf.setSaveEncoding( sEncoding );
			// Only the exact, case-sensitive string "UndefinedUTF-16" turns on encoding detection.
			// The same string has already been handed to all four encoding setters above.
			if ( sEncoding.compareTo( "UndefinedUTF-16" ) == 0 )
			{
				gf.setEncodingAutoMode( true );
			}
		}
		else
		{
			// The platform default is applied explicitly to all four slots, so an encoding left
			// over from an earlier call on the shared frame is replaced.
			String sEnc = System.getProperty( "file.encoding" );
			gf.set1stFileEncoding( sEnc );
			gf.set2ndFileEncoding( sEnc );
			gf.setParentFileEncoding( sEnc );
			gf.setSaveEncoding( sEnc );
		}

		// Setup the names and files
		gf.set1stFile( sFile1 );
		gf.set2ndFile( sFile2 );
		// Clears any parent or result file left on the shared frame by an earlier 3-way or merge
		// call. Without this, a 2-way diff could pick up stale files.
		gf.setParentFile( null );
		gf.setResultFile( null );

		// A friendly name of one character or less gives a null header rather than that character.
		if ( sFileName1.length( ) > 1 )
		{
			gf.setH1( sFileName1 );
		}
		else
		{
			gf.setH1( null );
		}
		if ( sFileName2.length( ) > 1 )
		{
			gf.setH2( sFileName2 );
		}
		else
		{
			gf.setH2( null );
		}

		// Diff-only mode. The merge launchers set this back to true.
		gf.setAllowMerges( false );

		boolean bLaunched = false;
		try
		{
			// Marked as running before the call, so a caller polling HasGuiffyExited during
			// startup does not see a stale true.
			sgec.bHasGuiffyExited = false;

			if ( SeapineGuiffy.bWindowAlwaysOnTop == true )
			{
				// The frame is shown before setAlwaysOnTop so that the topmost setting applies to
				// a visible window.
				ShowGuiffy( );
				gf.setAlwaysOnTop( true );
			}
			// true is passed on the GUI paths. The headless methods pass false.
			gf.compareFiles( true );
			bLaunched = true;
		}
		catch ( Exception er )
		{
			// Both Exception and Error are caught, so no failure from the frame reaches the
			// caller. The flag goes back to "exited" and the method returns false.
			sgec.bHasGuiffyExited = true;
			bLaunched = false;
		}
		catch ( Error er )
		{
			sgec.bHasGuiffyExited = true;
			bLaunched = false;
		}
		return bLaunched;
	}


	public static boolean Launch3WayGUIDiff( String sFile1, String sFile2,
											 String sFileName1, String sFileName2,
											 String sParentFile )
	{
		return Launch3WayGUIDiff( sFile1, sFile2, sFileName1, sFileName2,
								  sParentFile, "" );
	}

    /** Launches a GUI Diff UI as a 3 way diff.
     * The utility will be compare file1 and file2 using the common parentfile.
     * @param sFile1 File to use in left pane, usually this is the yours file.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sFile2 File to use in right pane, usually this is the theirs file.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sFileName1 A Friendly name to show in the UI for the files.
     * Enter an empty string to not have any friendly name.
     * @param sFileName2 A Friendly name to show in the UI for the files.
     * Enter an empty string to not have any friendly name.
     * @param sParentFile Common parent file for the sFile1 and sFile2.
     * Required for 3 way usage.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sEncoding Optional Java canonical string for encoding type.
     * Leave empty to use the platform default encoding.
     * @return Returns a boolean with whether GUI Diff UI was launched or not.
     */
	public static boolean Launch3WayGUIDiff( String sFile1, String sFile2,
											 String sFileName1, String sFileName2,
											 String sParentFile, String sEncoding )
	{
		DoJavaGarbageCollection( );

		// Reset settings
		if ( SeapineGuiffy.bResetToSavedSettings == true )
		{
			gf.resetSavedSettings( );
		}
		if ( SeapineGuiffy.bResetToolbars == true )
		{
			// Hide toolbar defaults
			gf.setToolBarVisible( false );
			gf.setEditBarVisible( false );
			gf.setOptsBarVisible( false );
			gf.setStyleBarVisible( false );
			gf.setViewsBarVisible( false );
			gf.setComparEditBarVisible( false );
			gf.setNavigationBarVisible( true );
		}
		// Parse and set charsets to use to open text
		gf.setEncodingAutoMode( false );
		if ( sEncoding.length( ) > 1 )
		{
			gf.set1stFileEncoding( sEncoding );
			gf.set2ndFileEncoding( sEncoding );
			gf.setParentFileEncoding( sEncoding );
			gf.setSaveEncoding( sEncoding );
			if ( sEncoding.compareTo( "UndefinedUTF-16" ) == 0 )
			{
				gf.setEncodingAutoMode( true );
			}
		}
		else
		{
			String sEnc = System.getProperty( "file.encoding" );
			gf.set1stFileEncoding( sEnc );
			gf.set2ndFileEncoding( sEnc );
			gf.setParentFileEncoding( sEnc );
			gf.setSaveEncoding( sEnc );
		}

		// Setup the names and files
		gf.set1stFile( sFile1 );
		gf.set2ndFile( sFile2 );
		// The parent file is passed unchecked. A null or empty value here goes straight to the
		// frame.
		gf.setParentFile( sParentFile );
		gf.setResultFile( null );

		if ( sFileName1.length( ) > 1 )
		{
			gf.setH1( sFileName1 );
		}
		else
		{
			gf.setH1( null );
		}
		if ( sFileName2.length( ) > 1 )
		{
			gf.setH2( sFileName2 );
		}
		else
		{
			gf.setH2( null );
		}

		gf.setAllowMerges( false );

		boolean bLaunched = false;
		try
		{
			sgec.bHasGuiffyExited = false;
			gf.compareFiles( true );
			bLaunched = true;
		}
		catch ( Exception er )
		{
			sgec.bHasGuiffyExited = true;
			bLaunched = false;
		}
		catch ( Error er )
		{
			sgec.bHasGuiffyExited = true;
			bLaunched = false;
		}
		return bLaunched;
	}

	public static boolean Launch2WayGUIMerge( String sFile1, String sFile2,
											  String sFileName1, String sFileName2,
											  String sResultFile )
	{
		return Launch2WayGUIMerge( sFile1, sFile2, sFileName1, sFileName2,
								   sResultFile, "" );
	}
    /** Launches a GUI Merge UI as a 2 way merge.
     * The utility will be compare file1 and file2, and the options will be
     * to change chunks of difference and save those chunks into result file.
     * @param sFile1 File to use in left pane, usually this is the yours file.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sFile2 File to use in right pane, usually this is the theirs file.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sFileName1 A Friendly name to show in the UI for the files.
     * Enter an empty string to not have any friendly name.
     * @param sFileName2 A Friendly name to show in the UI for the files.
     * Enter an empty string to not have any friendly name.
     * @param sResultFile File to save merged results into.
     * If the file is not located in working directory then full path
     * to the file is required.
     * @param sEncoding Optional Java canonical string for encoding type.
     * Leave empty to use the platform default encoding.
     * @return Returns a boolean with whether GUI Merge window was launched or not.
     */
	public static boolean Launch2WayGUIMerge( String sFile1, String sFile2,
											  String sFileName1, String sFileName2,
											  String sResultFile, String sEncoding )
	{
		DoJavaGarbageCollection( );

		// Reset settings
		if ( SeapineGuiffy.bResetToSavedSettings == true )
		{
			gf.resetSavedSettings( );
		}
		if ( SeapineGuiffy.bResetToolbars == true )
		{
			// Hide toolbar defaults
			gf.setToolBarVisible( false );
			gf.setEditBarVisible( false );
			gf.setOptsBarVisible( false );
			gf.setStyleBarVisible( false );
			gf.setViewsBarVisible( false );
			gf.setComparEditBarVisible( false );
			gf.setNavigationBarVisible( true );
		}
		// Parse and set charsets to use to open text
		gf.setEncodingAutoMode( false );
		gf.setEOLAutoMode( false );
		if ( sEncoding.length( ) > 1 )
		{
			gf.set1stFileEncoding( sEncoding );
			gf.set2ndFileEncoding( sEncoding );
			gf.setParentFileEncoding( sEncoding );
			gf.setSaveEncoding( sEncoding );
			// Merge launches also turn on line-ending detection for the "UndefinedUTF-16" marker.
			// The GUI diff launches turn on only encoding detection.
			if ( sEncoding.compareTo( "UndefinedUTF-16" ) == 0 )
			{
				gf.setEncodingAutoMode( true );
				gf.setEOLAutoMode( true );
			}
		}
		else
		{
			String sEnc = System.getProperty( "file.encoding" );
			gf.set1stFileEncoding( sEnc );
			gf.set2ndFileEncoding( sEnc );
			gf.setParentFileEncoding( sEnc );
			gf.setSaveEncoding( sEnc );
		}

		// Setup the names and files
		gf.set1stFile( sFile1 );
		gf.set2ndFile( sFile2 );
		// The result file is set before the parent is cleared. The order of these two setters does
		// not matter, because both are set on every call.
		gf.setResultFile( sResultFile );
		gf.setParentFile( null );

		if ( sFileName1.length( ) > 1 )
		{
			gf.setH1( sFileName1 );
		}
		else
		{
			gf.setH1( null );
		}
		if ( sFileName2.length( ) > 1 )
		{
			gf.setH2( sFileName2 );
		}
		else
		{
			gf.setH2( null );
		}
		// Enables merge editing so chunks can be saved into the result file.
		gf.setAllowMerges( true );

		boolean bLaunched = false;
		try
		{
			sgec.bHasGuiffyExited = false;
			// mergeFiles(true) opens the merge window. The headless merges call mergeFiles(false).
			gf.mergeFiles( true );
			bLaunched = true;
		}
		catch ( Exception er )
		{
			sgec.bHasGuiffyExited = true;
			bLaunched = false;
		}
		catch ( Error er )
		{
			sgec.bHasGuiffyExited = true;
			bLaunched = false;
		}
		return bLaunched;
	}

	public static boolean Launch3WayGUIMerge( String sFile1, String sFile2,
											  String sFileName1, String sFileName2,
											  String sResultFile, String sParentFile )
	{
		return Launch3WayGUIMerge( sFile1, sFile2, sFileName1, sFileName2,
								   sResultFile, sParentFile, "" );
	}

    /** Launches a GUI Merge UI as a 3 way merge.
     * The utility will be compare file1 and file2 using the common parentfile,
     * and the options will be to change chunks of difference and save those
     * chunks into result file.
     * @param sFile1 File to use in left pane, usually this is the yours file.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sFile2 File to use in right pane, usually this is the theirs file.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sFileName1 A Friendly name to show in the UI for the files.
     * Enter an empty string to not have any friendly name.
     * @param sFileName2 A Friendly name to show in the UI for the files.
     * Enter an empty string to not have any friendly name.
     * @param sResultFile File to save merged results into.
     * If the file is not located in working directory then full path
     * to the file is required.
     * @param sParentFile Common parent file for the sFile1 and sFile2.
     * Required for 3 way usage.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sEncoding Optional Java canonical string for encoding type.
     * Leave empty to use the platform default encoding.
     * @return Returns a boolean with whether GUI Merge window was launched or not.
     */
	public static boolean Launch3WayGUIMerge( String sFile1, String sFile2,
											  String sFileName1, String sFileName2,
											  String sResultFile, String sParentFile,
											  String sEncoding )
	{
		DoJavaGarbageCollection( );

		// Reset settings
		if ( SeapineGuiffy.bResetToSavedSettings == true )
		{
			gf.resetSavedSettings( );
		}
		if ( SeapineGuiffy.bResetToolbars == true )
		{
			// Hide toolbar defaults
			gf.setToolBarVisible( false );
			gf.setEditBarVisible( false );
			gf.setOptsBarVisible( false );
			gf.setStyleBarVisible( false );
			gf.setViewsBarVisible( false );
			gf.setComparEditBarVisible( false );
			gf.setNavigationBarVisible( true );
		}
		// Parse and set charsets to use to open text
		gf.setEncodingAutoMode( false );
		gf.setEOLAutoMode( false );
		if ( sEncoding.length( ) > 1 )
		{
			gf.set1stFileEncoding( sEncoding );
			gf.set2ndFileEncoding( sEncoding );
			gf.setParentFileEncoding( sEncoding );
			gf.setSaveEncoding( sEncoding );
			if ( sEncoding.compareTo( "UndefinedUTF-16" ) == 0 )
			{
				gf.setEncodingAutoMode( true );
				gf.setEOLAutoMode( true );
			}
		}
		else
		{
			String sEnc = System.getProperty( "file.encoding" );
			gf.set1stFileEncoding( sEnc );
			gf.set2ndFileEncoding( sEnc );
			gf.setParentFileEncoding( sEnc );
			gf.setSaveEncoding( sEnc );
		}

		// Setup the names and files
		gf.set1stFile( sFile1 );
		gf.set2ndFile( sFile2 );
		gf.setParentFile( sParentFile );
		gf.setResultFile( sResultFile );

		if ( sFileName1.length( ) > 1 )
		{
			gf.setH1( sFileName1 );
		}
		else
		{
			gf.setH1( null );
		}
		if ( sFileName2.length( ) > 1 )
		{
			gf.setH2( sFileName2 );
		}
		else
		{
			gf.setH2( null );
		}
		gf.setAllowMerges( true );

		boolean bLaunched = false;
		try
		{
			sgec.bHasGuiffyExited = false;
			gf.mergeFiles( true );
			bLaunched = true;
		}
		catch ( Exception er )
		{
			sgec.bHasGuiffyExited = true;
			bLaunched = false;
		}
		catch ( Error er )
		{
			sgec.bHasGuiffyExited = true;
			bLaunched = false;
		}
		return bLaunched;
	}


    /** Launches the diffing engine in headless mode as a 2 way diff.
     * The utility will be compare file1 and file2 and then output the
     * text diff results.
     * @param sFile1 File to use in left pane, usually this is the yours file.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sFile2 File to use in right pane, usually this is the theirs file.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sDiffOutputFile File to output the procedural text diff into.
     * If the file is not located in working directory then full path
     * to the file is required.
     * @param sEncoding Optional Java canonical string for encoding type.
     * Leave empty to use the platform default encoding.
     * @return Returns a boolean with whether the CLI diff was completed or not.
     */
	public static boolean Launch2WayCLIDiff( String sFile1, String sFile2,
											 String sDiffOutputFile )
	{
		// The javadoc above describes the overload below that takes sEncoding. This overload
		// passes an empty encoding.
		return Launch2WayCLIDiff( sFile1, sFile2, sDiffOutputFile, "" );
	}

	public static boolean Launch2WayCLIDiff( String sFile1, String sFile2,
											 String sDiffOutputFile,
											 String sEncoding )
	{
		DoJavaGarbageCollection( );

		// Reset settings
		if ( SeapineGuiffy.bResetToSavedSettings == true )
		{
			gf.resetSavedSettings( );
		}
		// Headless runs pass 0 here. The GUI launches never call setSaveSettings.
		gf.setSaveSettings( 0 );

		// Parse and set charsets to use to open text
		gf.setEncodingAutoMode( false );
		gf.setEOLAutoMode( false );
		if ( sEncoding.length( ) > 1 )
		{
			gf.set1stFileEncoding( sEncoding );
			gf.set2ndFileEncoding( sEncoding );
			gf.setParentFileEncoding( sEncoding );
			gf.setSaveEncoding( sEncoding );
			if ( sEncoding.compareTo( "UndefinedUTF-16" ) == 0 )
			{
				gf.setEncodingAutoMode( true );
				gf.setEOLAutoMode( true );
			}
		}
		else
		{
			String sEnc = System.getProperty( "file.encoding" );
			gf.set1stFileEncoding( sEnc );
			gf.set2ndFileEncoding( sEnc );
			gf.setParentFileEncoding( sEnc );
			gf.setSaveEncoding( sEnc );
		}

		// Setup the names and files
		gf.set1stFile( sFile1 );
		gf.set2ndFile( sFile2 );
		gf.setParentFile( null );
		gf.setResultFile( null );

		// Auto-diff and auto-merge are both set on every headless call, so a mode left by a
		// previous headless run on the shared frame never carries over.
		gf.setAutoDiff( true, sDiffOutputFile );
		gf.setAutoMerg( false );

		boolean bDiffed = false;
		try
		{
			sgec.bHasGuiffyExited = false;
			// Returns true once compareFiles returns without throwing. The contents of the output
			// file are not checked.
			gf.compareFiles( false );
			bDiffed = true;
		}
		catch ( Exception er )
		{
			sgec.bHasGuiffyExited = true;
			bDiffed = false;
		}
		catch ( Error er )
		{
			sgec.bHasGuiffyExited = true;
			bDiffed = false;
		}
		return bDiffed;
	}

    /** Launches the diffing engine in headless mode as a 3 way diff.
     * The utility will be compare file1 and file2 with the common parentfile,
     * and then output the text diff results.
     * @param sFile1 File to use in left pane, usually this is the yours file.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sFile2 File to use in right pane, usually this is the theirs file.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sDiffOutputFile File to output the procedural text diff into.
     * If the file is not located in working directory then full path
     * to the file is required.
     * @param sParentFile Common parent file for the sFile1 and sFile2.
     * Required for 3 way usage.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sEncoding Optional Java canonical string for encoding type.
     * Leave empty to use the platform default encoding.
     * @return Returns a boolean with whether the CLI diff was completed or not.
     */
	public static boolean Launch3WayCLIDiff( String sFile1, String sFile2,
											 String sDiffOutputFile,
											 String sParentFile )
	{
		return Launch3WayCLIDiff( sFile1, sFile2, sDiffOutputFile, sParentFile,
								  "" );
	}

	public static boolean Launch3WayCLIDiff( String sFile1, String sFile2,
											 String sDiffOutputFile,
											 String sParentFile, String sEncoding )
	{
		// Reset settings
		if ( SeapineGuiffy.bResetToSavedSettings == true )
		{
			gf.resetSavedSettings( );
		}
		gf.setSaveSettings( 0 );

		// Parse and set charsets to use to open text
		gf.setEncodingAutoMode( false );
		gf.setEOLAutoMode( false );
		if ( sEncoding.length( ) > 1 )
		{
			gf.set1stFileEncoding( sEncoding );
			gf.set2ndFileEncoding( sEncoding );
			gf.setParentFileEncoding( sEncoding );
			gf.setSaveEncoding( sEncoding );
			if ( sEncoding.compareTo( "UndefinedUTF-16" ) == 0 )
			{
				gf.setEncodingAutoMode( true );
				gf.setEOLAutoMode( true );
			}
		}
		else
		{
			String sEnc = System.getProperty( "file.encoding" );
			gf.set1stFileEncoding( sEnc );
			gf.set2ndFileEncoding( sEnc );
			gf.setParentFileEncoding( sEnc );
			gf.setSaveEncoding( sEnc );
		}

		// Setup the names and files
		gf.set1stFile( sFile1 );
		gf.set2ndFile( sFile2 );
		gf.setParentFile( sParentFile );
		gf.setResultFile( null );

		gf.setAutoDiff( true, sDiffOutputFile );
		gf.setAutoMerg( false );

		boolean bDiffed = false;
		try
		{
			sgec.bHasGuiffyExited = false;
			gf.compareFiles( false );
			bDiffed = true;
		}
		catch ( Exception er )
		{
			sgec.bHasGuiffyExited = true;
			bDiffed = false;
		}
		catch ( Error er )
		{
			sgec.bHasGuiffyExited = true;
			bDiffed = false;
		}
		return bDiffed;
	}

    /** Launches the merging engine in headless mode as a 2 way merge.
     * The utility will be compare file1 and file2 and then output the
     * merged results file.
     * @param sFile1 File to use in left pane, usually this is the yours file.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sFile2 File to use in right pane, usually this is the theirs file.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sMergeOutputFile File to save merged results into.
     * If the file is not located in working directory then full path
     * to the file is required.
     * @param sEncoding Optional Java canonical string for encoding type.
     * Leave empty to use the platform default encoding.
     * @return Returns a boolean with whether the CLI merge was completed or not.
     */
	public static boolean Launch2WayCLIMerge( String sFile1, String sFile2,
											  String sMergeOutputFile )
	{
		return Launch2WayCLIMerge( sFile1, sFile2, sMergeOutputFile, "" );
	}

	public static boolean Launch2WayCLIMerge( String sFile1, String sFile2,
											  String sMergeOutputFile,
											  String sEncoding )
	{
		DoJavaGarbageCollection( );

		// Reset settings
		if ( SeapineGuiffy.bResetToSavedSettings == true )
		{
			gf.resetSavedSettings( );
		}
		gf.setSaveSettings( 0 );

		// Parse and set charsets to use to open text
		gf.setEncodingAutoMode( false );
		gf.setEOLAutoMode( false );
		if ( sEncoding.length( ) > 1 )
		{
			gf.set1stFileEncoding( sEncoding );
			gf.set2ndFileEncoding( sEncoding );
			gf.setParentFileEncoding( sEncoding );
			gf.setSaveEncoding( sEncoding );
			if ( sEncoding.compareTo( "UndefinedUTF-16" ) == 0 )
			{
				gf.setEncodingAutoMode( true );
				gf.setEOLAutoMode( true );
			}
		}
		else
		{
			String sEnc = System.getProperty( "file.encoding" );
			gf.set1stFileEncoding( sEnc );
			gf.set2ndFileEncoding( sEnc );
			gf.setParentFileEncoding( sEnc );
			gf.setSaveEncoding( sEnc );
		}

		// Setup the names and files
		gf.set1stFile( sFile1 );
		gf.set2ndFile( sFile2 );
		gf.setResultFile( sMergeOutputFile );
		gf.setParentFile( null );

		// Merge mode: auto-diff is off with no output file, and the merged text goes to the result
		// file set above.
		gf.setAutoDiff( false, null );
		gf.setAutoMerg( true );

		boolean bMerged = false;
		try
		{
			sgec.bHasGuiffyExited = false;
			gf.mergeFiles( false );
			bMerged = true;
		}
		catch ( Exception er )
		{
			sgec.bHasGuiffyExited = true;
			bMerged = false;
		}
		catch ( Error er )
		{
			sgec.bHasGuiffyExited = true;
			bMerged = false;
		}
		return bMerged;
	}


    /** Launches the merging engine in headless mode as a 3 way merge.
     * The utility will be compare file1 and file2 with the common parentfile,
     * and then output the merged results file.
     * @param sFile1 File to use in left pane, usually this is the yours file.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sFile2 File to use in right pane, usually this is the theirs file.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sMergeOutputFile File to save merged results into.
     * If the file is not located in working directory then full path
     * to the file is required.
     * @param sParentFile Common parent file for the sFile1 and sFile2.
     * Required for 3 way usage.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sEncoding Optional Java canonical string for encoding type.
     * Leave empty to use the platform default encoding.
     * @return Returns a boolean with whether the CLI diff was completed or not.
     */
	public static boolean Launch3WayCLIMerge( String sFile1, String sFile2,
											  String sMergeOutputFile,
											  String sParentFile )
	{
		return Launch3WayCLIMerge( sFile1, sFile2, sMergeOutputFile, sParentFile,
								   "" );
	}

	public static boolean Launch3WayCLIMerge( String sFile1, String sFile2,
											  String sMergeOutputFile,
											  String sParentFile, String sEncoding )
	{
		DoJavaGarbageCollection( );

		// Reset settings
		if ( SeapineGuiffy.bResetToSavedSettings == true )
		{
			gf.resetSavedSettings( );
		}
		gf.setSaveSettings( 0 );

		// Parse and set charsets to use to open text
		gf.setEncodingAutoMode( false );
		gf.setEOLAutoMode( false );
		if ( sEncoding.length( ) > 1 )
		{
			gf.set1stFileEncoding( sEncoding );
			gf.set2ndFileEncoding( sEncoding );
			gf.setParentFileEncoding( sEncoding );
			gf.setSaveEncoding( sEncoding );
			if ( sEncoding.compareTo( "UndefinedUTF-16" ) == 0 )
			{
				gf.setEncodingAutoMode( true );
				gf.setEOLAutoMode( true );
			}
		}
		else
		{
			String sEnc = System.getProperty( "file.encoding" );
			gf.set1stFileEncoding( sEnc );
			gf.set2ndFileEncoding( sEnc );
			gf.setParentFileEncoding( sEnc );
			gf.setSaveEncoding( sEnc );
		}

		// Setup the names and files
		gf.set1stFile( sFile1 );
		gf.set2ndFile( sFile2 );
		gf.setParentFile( sParentFile );
		gf.setResultFile( sMergeOutputFile );

		gf.setAutoDiff( false, null );
		gf.setAutoMerg( true );

		boolean bMerged = false;
		try
		{
			sgec.bHasGuiffyExited = false;
			gf.mergeFiles( false );
			bMerged = true;
		}
		catch ( Exception er )
		{
			sgec.bHasGuiffyExited = true;
			bMerged = false;
		}
		catch ( Error er )
		{
			sgec.bHasGuiffyExited = true;
			bMerged = false;
		}
		return bMerged;
	}


    /** Launches the merging engine in headless mode as a auto 3 way merge.
     * The utility will be compare file1 and file2 with the common parentfile,
     * and then output the merged results file.
     * @param sFile1 File to use in left pane, usually this is the yours file.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sFile2 File to use in right pane, usually this is the theirs file.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sMergeOutputFile File to save merged results into.
     * If the file is not located in working directory then full path
     * to the file is required.
     * @param sParentFile Common parent file for the sFile1 and sFile2.
     * Required for 3 way usage.
     * If the files are not located in working directory then full path
     * to the file is required.
     * @param sEncoding Optional Java canonical string for encoding type.
     * Leave empty to use the platform default encoding.
     * @return Returns a boolean with whether the CLI diff was completed or not.
     */
	public static boolean Launch3WayAutoMerge( String sFile1, String sFile2,
											   String sMergeOutputFile,
											   String sParentFile )
	{
		return Launch3WayAutoMerge( sFile1, sFile2, sMergeOutputFile, sParentFile,
									"" );
	}
	public static boolean Launch3WayAutoMerge( String sFile1, String sFile2,
											   String sMergeOutputFile,
											   String sParentFile, String sEncoding )
	{
		DoJavaGarbageCollection( );

		// Reset settings
		if ( SeapineGuiffy.bResetToSavedSettings == true )
		{
			gf.resetSavedSettings( );
		}
		gf.setSaveSettings( 0 );

		// Parse and set charsets to use to open text
		gf.setEncodingAutoMode( false );
		gf.setEOLAutoMode( false );
		if ( sEncoding.length( ) > 1 )
		{
			gf.set1stFileEncoding( sEncoding );
			gf.set2ndFileEncoding( sEncoding );
			gf.setParentFileEncoding( sEncoding );
			gf.setSaveEncoding( sEncoding );
			if ( sEncoding.compareTo( "UndefinedUTF-16" ) == 0 )
			{
				gf.setEncodingAutoMode( true );
				gf.setEOLAutoMode( true );
			}
		}
		else
		{
			String sEnc = System.getProperty( "file.encoding" );
			gf.set1stFileEncoding( sEnc );
			gf.set2ndFileEncoding( sEnc );
			gf.setParentFileEncoding( sEnc );
			gf.setSaveEncoding( sEnc );
		}

		gf.set1stFile( sFile1 );
		gf.set2ndFile( sFile2 );
		gf.setParentFile( sParentFile );
		// An output name of one character or less leaves the result file null. In that case
		// mergeFiles runs without a result file.
		if ( sMergeOutputFile.length( ) > 1 )
			gf.setResultFile( sMergeOutputFile );
		else
			gf.setResultFile( null );

		gf.setAutoDiff( false, null );
		gf.setAutoMerg( true );

		boolean bMerged = false;
		try
		{
			sgec.bHasGuiffyExited = false;
			gf.mergeFiles( false );
			bMerged = true;
		}
		catch ( Exception er )
		{
			sgec.bHasGuiffyExited = true;
			bMerged = false;
		}
		catch ( Error er )
		{
			sgec.bHasGuiffyExited = true;
			bMerged = false;
		}
		return bMerged;
	}

	/**
	 * Reads from the shared frame, so the count reflects whatever run it performed most recently.
	 * Before any merge, the value is whatever the frame reports by default.
	 */
	public static int GetNumAutoMergeConflicts( )
	{
		return gf.getNumberofAttentions( );
	}

	/**
	 * Like the conflict count, this reflects only the most recent run on the shared frame.
	 */
	public static int GetNumberOfChanges( )
	{
		return gf.getNumberofChanges( );
	}

	/**
	 * Must run once before any other static method, because it creates the shared frame and the
	 * exit tracker.
	 */
	public static void main( String[] args )
	{
		// Check for alternate debug output location
		Properties props = new Properties( System.getProperties( ) );
		String sStdErrFileName = props.getProperty( "seapineguiffy.debugoutput" );
		// A value of one character or less is ignored, and stderr is left as it is.
		if ( ( sStdErrFileName != null ) && ( sStdErrFileName.length( ) > 1 ) )
		{
			try
			{
		        File f = new File( sStdErrFileName );
		        if ( f.exists( ) == false)
		        	f.createNewFile( );
				// The file is opened in append mode, so output from earlier runs is kept. The
				// stream stays open for the life of the process.
				PrintStream ps = new PrintStream(
						new FileOutputStream( f, true ) );
				System.setErr( ps );
			}
			catch ( Throwable e )
			{
//Write error out to standard error stream
				System.err.println( "Error overriding stderr to file." );
				// If redirection fails, the message and trace go to the original stderr, because
				// setErr was never reached.
				e.printStackTrace( System.err );
			}
		}

		// Reset to saved settings or not
		SeapineGuiffy.bResetToSavedSettings = true;
		String sPropResetToSavedSetings = props.getProperty(
				"seapineguiffy.resettosavedsettings" );
		if ( ( sPropResetToSavedSetings != null ) && ( sPropResetToSavedSetings.length( ) > 1 ) )
		{
			if ( sPropResetToSavedSetings.compareTo( "false" ) == 0 )
			{
				SeapineGuiffy.bResetToSavedSettings = false;
			}
		}

		// Reset toolbar settings or not
		SeapineGuiffy.bResetToolbars = true;
		String sPropResetToolbars = props.getProperty(
				"seapineguiffy.resettoolbars" );
		if ( ( sPropResetToolbars != null ) && ( sPropResetToolbars.length( ) > 1 ) )
		{
			if ( sPropResetToolbars.compareTo( "false" ) == 0 )
			{
				SeapineGuiffy.bResetToolbars = false;
			}
		}

		// Set GUI on top or not
		if ( args != null )
		{
			for ( String g : args )
			{
				// The match is exact and case-sensitive. The loop stops at the first match, and
				// the flag is never set back to false here.
				if ( g.equals( "-AlwaysOnTop" ) == true )
				{
					SeapineGuiffy.bWindowAlwaysOnTop = true;
					break;
				}
			}
		}

        //Set a look and feel
        try
        {
            // A failure to set the look and feel is silently ignored, and Swing keeps its default
            // look.
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName( ) );
        }
        catch ( Exception e )
        {
        }
        catch ( Error e )
        {
        }

		//Create Guiffy GUI item object
		gf = new GuiffyFrame( true );
		//Create an exit catch class that tracks whether Guiffy has exited
		sgec = new SeapineGuiffyExitCatch( );
		// Starts as "exited" so that HasGuiffyExited is true before the first launch.
		sgec.bHasGuiffyExited = true;
		// No merge has been saved yet when the frame is created.
		sgec.bDidGuiffySaveMerge = false;
		//Setup Guiffy to use exit catch
		gf.setGuiffyExit( sgec );
		//Fire up garbage collection
		DoJavaGarbageCollection( );
	}

	// Serializes the OEM licensing parameters and hands them to Guiffy
	public static boolean SetOEMLicensing( int iLicType, int iDaysToLimitNoChangeCounts,
										   int iNoChangeIntervalCountLimit, String sOEMCompanyName,
										   String sOEMLicenseExtra, int iSignatureLongValue )
	{
		// Always the current time at the call, not a value passed in by the caller.
		Date dExpiresDate = new Date( );
		String sStuff1 = sOEMCompanyName;
		String sStuff2 = sOEMLicenseExtra;

		try
		{
			// Output parameters to byte array
			ByteArrayOutputStream boutProgram = new ByteArrayOutputStream( );
			// The objects are written in a fixed order: license type, two count limits, the date,
			// the two strings, then the signature. Reordering them or changing a type changes the
			// bytes handed to setOEMLicenseKey.
			ObjectOutputStream oos = new ObjectOutputStream( boutProgram );
			oos.writeObject( new Integer( iLicType ) );
			oos.writeObject( new Integer( iDaysToLimitNoChangeCounts ) );
			oos.writeObject( new Integer( iNoChangeIntervalCountLimit ) );
			oos.writeObject( dExpiresDate );
			oos.writeObject( sStuff1 );
			oos.writeObject( sStuff2 );
			// The signature is written as an Integer, so only 32 bits reach the stream.
			oos.writeObject( new Integer( iSignatureLongValue ) );
			// Flushed before toByteArray, so the byte array holds every object written above.
			oos.flush( );
			// Export byte array
			byte[] baFileContents = boutProgram.toByteArray( );
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					baFileContents );
			// The input stream is a copy of the bytes at this point, so closing oos afterwards
			// does not affect what the frame reads.
			gf.setOEMLicenseKey( inputStream );
			// Clean up
			oos.close( );
		}
		catch ( Exception e )
		{
			// Any failure, including one thrown inside setOEMLicenseKey, is reported only as
			// false. The exception itself is discarded.
			return false;
		}
		catch ( Error e )
		{
			return false;
		}

		return true;
	}

	public static void SetGuiffyResetToSavedSettings( boolean bResetToSettings )
	{
		// Takes effect on the next launch call, because each launch reads the flag at its start.
		SeapineGuiffy.bResetToSavedSettings = bResetToSettings;
	}

	public static void SetGuiffyResetToolbars( boolean bResetToolbars )
	{
		SeapineGuiffy.bResetToolbars = bResetToolbars;
	}

	public static void DoJavaGarbageCollection( )
	{
		// This only requests a collection. The JVM may ignore it.
		System.gc( );
	}
}
