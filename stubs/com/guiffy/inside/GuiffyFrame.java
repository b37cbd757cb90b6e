/*
 * Stand-in for the Guiffy Inside library (com.guiffy.inside), which no registry serves.
 * Compares and merges files through GuiffyDiffMerge, headless or in a plain Swing window. It
 * persists no settings and draws no bars.
 */
package com.guiffy.inside;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

public class GuiffyFrame extends JFrame
{
	private final GuiffyDiffMerge dm = new GuiffyDiffMerge( );
	private String h1, h2, autoDiffFile;
	private boolean bAutoDiff, bAutoMerge, bAllowMerges = true;
	// Whether the window's merge has been saved since it was filled
	private boolean bSaved;
	private final Highlighter.HighlightPainter changed =
			new DefaultHighlighter.DefaultHighlightPainter( new Color( 255, 220, 160 ) );

	/** @param bHideOnClose whether closing the window hides it; else closing ends the program */
	public GuiffyFrame( boolean bHideOnClose )
	{
		super( "Guiffy" );
		setDefaultCloseOperation( bHideOnClose ? HIDE_ON_CLOSE : EXIT_ON_CLOSE );
		setSize( 1000, 700 );
		addWindowListener( new WindowAdapter( )
		{
			public void windowClosing( WindowEvent e )
			{
				dm.exit( bSaved );
			}
		} );
	}

	/** Compares the 1st and 2nd files, with the parent when one is set, in the window when bShow;
	 * headless, it writes the diff to the auto-diff file when auto diff is on.
	 */
	public void compareFiles( boolean bShow ) throws IOException
	{
		dm.compare( );
		if ( bShow )
		{
			showFiles( false );
			return;
		}
		if ( bAutoDiff && autoDiffFile != null )
			dm.write( autoDiffFile, dm.diff( ) );
		dm.exit( false );
	}

	/** Merges the 1st and 2nd files, 3-way when a parent is set, in the window when bShow;
	 * headless, it writes the result file when auto merge is on and one is set.
	 */
	public void mergeFiles( boolean bShow ) throws IOException
	{
		dm.compare( );
		if ( bShow )
		{
			showFiles( true );
			return;
		}
		boolean bWrite = bAutoMerge && dm.resultFile != null;
		if ( bWrite )
			dm.write( dm.resultFile, dm.merge( ) );
		dm.exit( bWrite );
	}

	/** Fills the window with the 1st file, the parent and the 2nd side by side, each difference
	 * highlighted; for a merge, the merged text below them, with a Save button while merges are
	 * allowed. Then it shows the window.
	 */
	private void showFiles( boolean bMerge )
	{
		bSaved = false;
		JPanel files = new JPanel( new GridLayout( 1, 0 ) );
		files.add( pane( h1 != null ? h1 : dm.file1, 0 ) );
		if ( dm.parentFile != null )
			files.add( pane( dm.parentFile, 2 ) );
		files.add( pane( h2 != null ? h2 : dm.file2, 1 ) );
		getContentPane( ).removeAll( );
		add( new JLabel( dm.changes + " differences" ), BorderLayout.NORTH );
		if ( bMerge )
		{
			JTextArea merged = text( GuiffyDiffMerge.join( dm.merge( ), "\n" ) );
			JPanel result = new JPanel( new BorderLayout( ) );
			result.add( new JLabel( "Merged: " + dm.resultFile ), BorderLayout.NORTH );
			result.add( new JScrollPane( merged ) );
			if ( bAllowMerges )
			{
				JButton save = new JButton( "Save" );
				save.setName( "save" );
				save.addActionListener( e -> save( merged.getText( ) ) );
				result.add( save, BorderLayout.SOUTH );
			}
			JSplitPane split = new JSplitPane( JSplitPane.VERTICAL_SPLIT, files, result );
			split.setResizeWeight( 0.5 );
			add( split );
		}
		else
			add( files );
		validate( );
		repaint( );
		setVisible( true );
	}

	/** The lines of file i, read-only under their header, with its differences highlighted. */
	private JComponent pane( String header, int i )
	{
		JTextArea text = text( GuiffyDiffMerge.join( dm.files.get( i ), "\n" ) );
		text.setEditable( false );
		try
		{
			for ( GuiffyDiffMerge.Region r : dm.regions )
				if ( r.kind != GuiffyDiffMerge.NONE && r.start[ i ] < r.end[ i ] )
					text.getHighlighter( ).addHighlight( text.getLineStartOffset( r.start[ i ] ),
							text.getLineEndOffset( r.end[ i ] - 1 ), changed );
		}
		catch ( BadLocationException e )
		{
			throw new IllegalStateException( e );
		}
		JPanel pane = new JPanel( new BorderLayout( ) );
		pane.add( new JLabel( header ), BorderLayout.NORTH );
		pane.add( new JScrollPane( text ) );
		return pane;
	}

	private static JTextArea text( String text )
	{
		JTextArea area = new JTextArea( text );
		area.setFont( new Font( Font.MONOSPACED, Font.PLAIN, 13 ) );
		return area;
	}

	private void save( String text )
	{
		try
		{
			dm.write( dm.resultFile, GuiffyDiffMerge.lines( text ) );
			bSaved = true;
		}
		catch ( IOException | RuntimeException e )
		{
			// write has printed it
		}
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

	/** Does nothing: this stand-in persists no settings. */
	public void setSaveSettings( int settings )
	{
	}

	/** Does nothing: this stand-in draws no bars. */
	public void setToolBarVisible( boolean bVisible )
	{
	}

	public void setEditBarVisible( boolean bVisible )
	{
	}

	public void setOptsBarVisible( boolean bVisible )
	{
	}

	public void setStyleBarVisible( boolean bVisible )
	{
	}

	public void setViewsBarVisible( boolean bVisible )
	{
	}

	public void setComparEditBarVisible( boolean bVisible )
	{
	}

	public void setNavigationBarVisible( boolean bVisible )
	{
	}
}
