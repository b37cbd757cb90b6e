/*
 * Stand-in for the Guiffy Inside library (com.guiffy.inside), which no registry serves.
 * Runs the 3-way merge of GuiffyDiffMerge on its own thread.
 * getStatus( ) after the run: 0 when it went well, 1 when a file could not be read,
 * 2 when the result file could not be written.
 */
package com.guiffy.inside;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class GuiffySureMerge extends Thread
{
	private static final int READ_FAILED = 1, WRITE_FAILED = 2;

	private final GuiffyDiffMerge dm = new GuiffyDiffMerge( );
	private volatile int status;

	public void run( )
	{
		int iStatus = READ_FAILED;
		boolean bWrote = false;
		try
		{
			dm.compare( );
			iStatus = WRITE_FAILED;
			if ( dm.resultFile != null )
			{
				dm.write( dm.resultFile, dm.merge( ) );
				bWrote = true;
			}
			iStatus = 0;
		}
		catch ( IOException e )
		{
			// compare and write have printed it
		}
		status = iStatus;
		dm.exit( bWrote );
	}

	public int getStatus( )
	{
		return status;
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

	public void setParFileEncoding( String encoding )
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

	public void setIgnoreCase( boolean bIgnore )
	{
		dm.ignoreCase = bIgnore;
	}

	public void setIgnoreWhitespace( boolean bIgnore )
	{
		dm.ignoreWhitespace = bIgnore;
	}

	public void setIgnoreBlank( boolean bIgnore )
	{
		dm.ignoreBlank = bIgnore;
	}

	public void setTabSize( int size )
	{
		dm.tabSize = size;
	}

	/** Columns from and to, 1-based and both included, are blanked before lines are compared. */
	public void setIgnoreField( int from, int to )
	{
		dm.ignoreField = new int[] { from, to };
	}

	public void setIgnoreField2( int from, int to )
	{
		dm.ignoreField2 = new int[] { from, to };
	}

	/** The matches of the first count expressions are deleted before lines are compared. */
	public void setQtRexs( String[] rexs, int count )
	{
		dm.qtRexs = Arrays.copyOf( rexs, count );
	}
}
