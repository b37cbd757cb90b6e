/*
 * Stand-in for the Guiffy Inside library (com.guiffy.inside), which no registry serves.
 * Compares and merges files headless through GuiffyDiffMerge. It persists no settings and
 * draws no bars.
 */
package com.guiffy.inside;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFrame;

public class GuiffyFrame extends JFrame
{
	private final GuiffyDiffMerge dm = new GuiffyDiffMerge( );
	private String h1, h2, autoDiffFile;
	private boolean bAutoDiff, bAutoMerge, bAllowMerges = true;
	// Kept as set: this stand-in persists no settings and draws no bars.
	private int saveSettings;
	private boolean bToolBar = true, bEditBar = true, bOptsBar = true, bStyleBar = true,
			bViewsBar = true, bComparEditBar = true, bNavigationBar = true;

	/** @param bHideOnClose whether closing the window hides it; else closing ends the program */
	public GuiffyFrame( boolean bHideOnClose )
	{
		super( "Guiffy" );
		setDefaultCloseOperation( bHideOnClose ? HIDE_ON_CLOSE : EXIT_ON_CLOSE );
	}

	/** Compares the 1st and 2nd files, with the parent when one is set. Headless, it writes the
	 * diff to the auto-diff file when auto diff is on.
	 */
	public void compareFiles( boolean bShow ) throws IOException
	{
		dm.compare( );
		if ( bAutoDiff && autoDiffFile != null )
			dm.write( autoDiffFile, dm.diff( ) );
		dm.exit( false );
	}

	/** Merges the 1st and 2nd files, 3-way when a parent is set. Headless, it writes the result
	 * file when auto merge is on and one is set.
	 */
	public void mergeFiles( boolean bShow ) throws IOException
	{
		dm.compare( );
		boolean bWrite = bAutoMerge && dm.resultFile != null;
		if ( bWrite )
			dm.write( dm.resultFile, dm.merge( ) );
		dm.exit( bWrite );
	}

	public int getNumberofChanges( )
	{
		return dm.changes;
	}

	public int getNumberofAttentions( )
	{
		return dm.attentions;
	}

	public void setGuiffyExit( GuiffyExit exit )
	{
		dm.guiffyExit = exit;
	}

	/** This stand-in accepts no licence key: it always refuses. */
	public void setOEMLicenseKey( InputStream key ) throws IOException
	{
		throw new IOException( "Licence key refused." );
	}

	/** Sets the per-run settings back to their defaults. */
	public void resetSavedSettings( )
	{
		dm.encodingAutoMode = false;
		dm.eolAutoMode = false;
		bAutoDiff = false;
		autoDiffFile = null;
		bAutoMerge = false;
		bAllowMerges = true;
		h1 = null;
		h2 = null;
	}

	public void setAutoDiff( boolean bAuto, String diffFile )
	{
		bAutoDiff = bAuto;
		autoDiffFile = diffFile;
	}

	public void setAutoMerg( boolean bAuto )
	{
		bAutoMerge = bAuto;
	}

	public void setAllowMerges( boolean bAllow )
	{
		bAllowMerges = bAllow;
	}

	public void setH1( String header )
	{
		h1 = header;
	}

	public void setH2( String header )
	{
		h2 = header;
	}

	public void set1stFile( String file )
	{
		dm.file1 = file;
	}

	public void set2ndFile( String file )
	{
		dm.file2 = file;
	}

	public void setParentFile( String file )
	{
		dm.parentFile = file;
	}

	public void setResultFile( String file )
	{
		dm.resultFile = file;
	}

	public void set1stFileEncoding( String encoding )
	{
		dm.encoding1 = encoding;
	}

	public void set2ndFileEncoding( String encoding )
	{
		dm.encoding2 = encoding;
	}

	public void setParentFileEncoding( String encoding )
	{
		dm.parentEncoding = encoding;
	}

	public void setSaveEncoding( String encoding )
	{
		dm.saveEncoding = encoding;
	}

	public void setEncodingAutoMode( boolean bAuto )
	{
		dm.encodingAutoMode = bAuto;
	}

	public void setEOLAutoMode( boolean bAuto )
	{
		dm.eolAutoMode = bAuto;
	}

	public void setSaveSettings( int settings )
	{
		saveSettings = settings;
	}

	public void setToolBarVisible( boolean bVisible )
	{
		bToolBar = bVisible;
	}

	public void setEditBarVisible( boolean bVisible )
	{
		bEditBar = bVisible;
	}

	public void setOptsBarVisible( boolean bVisible )
	{
		bOptsBar = bVisible;
	}

	public void setStyleBarVisible( boolean bVisible )
	{
		bStyleBar = bVisible;
	}

	public void setViewsBarVisible( boolean bVisible )
	{
		bViewsBar = bVisible;
	}

	public void setComparEditBarVisible( boolean bVisible )
	{
		bComparEditBar = bVisible;
	}

	public void setNavigationBarVisible( boolean bVisible )
	{
		bNavigationBar = bVisible;
	}
}
