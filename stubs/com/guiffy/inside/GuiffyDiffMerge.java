/*
 * Stand-in for the Guiffy Inside library (com.guiffy.inside), which no registry serves.
 * The diff and merge work that GuiffyFrame and GuiffySureMerge share: it reads the files, finds
 * where they differ (java-diff-utils finds the line differences), and writes diffs and merges.
 */
package com.guiffy.inside;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.Chunk;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GuiffyDiffMerge
{
	/** What a region is: no difference at all, a conflict (every 2-way difference, or all three
	 * files differ), or the one file that differs from the other two: the 1st, the 2nd, the parent.
	 */
	static final int NONE = -1, CONFLICT = 0, FIRST = 1, SECOND = 2, PARENT = 3;

	private static final Pattern EOL = Pattern.compile( "\r\n|\n|\r" );

	/** A stretch where the files differ, as lines [start, end) of the 1st, the 2nd and the parent.
	 */
	static final class Region
	{
		final int kind;
		final int[] start, end;

		Region( int kind, int[] start, int[] end )
		{
			this.kind = kind;
			this.start = start;
			this.end = end;
		}
	}

	String file1, file2, parentFile, resultFile;
	String encoding1, encoding2, parentEncoding, saveEncoding;
	boolean encodingAutoMode, eolAutoMode;

	// When two lines are equal
	boolean ignoreCase, ignoreWhitespace, ignoreBlank;
	int tabSize;
	int[] ignoreField, ignoreField2;
	String[] qtRexs = new String[ 0 ];

	GuiffyExit guiffyExit;

	// The last run: the lines of the 1st, the 2nd and the parent when there is one
	List<List<String>> files;
	List<Region> regions;
	int changes, attentions;
	private List<Pattern> patterns;
	private Charset bomCharset;
	private String eol;

	/** Reads the files and finds where they differ. An error is printed, then thrown. */
	void compare( ) throws IOException
	{
		try
		{
			patterns = new ArrayList<>( );
			for ( String rex : qtRexs )
				patterns.add( Pattern.compile( rex ) );
			files = new ArrayList<>( );
			files.add( read( file1, encoding1, true ) );
			files.add( read( file2, encoding2, false ) );
			if ( parentFile != null )
				files.add( read( parentFile, parentEncoding, false ) );
		}
		catch ( IOException | RuntimeException e )
		{
			System.err.println( e );
			throw e;
		}
		regions = parentFile == null ? regions2( ) : regions3( );
		changes = 0;
		attentions = 0;
		for ( Region r : regions )
		{
			if ( r.kind != NONE )
				changes++;
			if ( r.kind == CONFLICT )
				attentions++;
		}
	}

	/** Writes lines with the 1st file's line ending in auto mode, else the platform's, in the save
	 * encoding, or with the 1st file's byte-order mark in auto mode. An error is printed, then thrown.
	 */
	void write( String path, List<String> lines ) throws IOException
	{
		String text = join( lines, eol );
		try
		{
			Charset cs = bomCharset != null ? bomCharset : charset( saveEncoding );
			Files.write( Paths.get( path ), ( bomCharset != null ? "\uFEFF" + text : text ).getBytes( cs ) );
		}
		catch ( IOException | RuntimeException e )
		{
			System.err.println( e );
			throw e;
		}
	}

	void exit( boolean bSavedMerge )
	{
		if ( guiffyExit != null )
			guiffyExit.guiffyExit( bSavedMerge );
	}

	/** The merge of the last run: the lines the files share, a change made on one side only, a
	 * change made the same on both sides once, and a conflict block for every other difference.
	 */
	List<String> merge( )
	{
		List<String> one = files.get( 0 ), two = files.get( 1 ), out = new ArrayList<>( );
		int at = 0;
		for ( Region r : regions )
		{
			out.addAll( one.subList( at, r.start[ 0 ] ) );
			if ( r.kind == SECOND )
				out.addAll( two.subList( r.start[ 1 ], r.end[ 1 ] ) );
			else if ( r.kind == CONFLICT )
			{
				out.add( "<<<<<<< " + file1 );
				out.addAll( one.subList( r.start[ 0 ], r.end[ 0 ] ) );
				out.add( "=======" );
				out.addAll( two.subList( r.start[ 1 ], r.end[ 1 ] ) );
				out.add( ">>>>>>> " + file2 );
			}
			else
				out.addAll( one.subList( r.start[ 0 ], r.end[ 0 ] ) );
			at = r.end[ 0 ];
		}
		out.addAll( one.subList( at, one.size( ) ) );
		return out;
	}

	/** The differences of the last run: 2-way in the normal diff format, 3-way as the regions
	 * where the three files differ.
	 */
	List<String> diff( )
	{
		List<String> out = new ArrayList<>( );
		for ( Region r : regions )
		{
			if ( r.kind == NONE )
				continue;
			if ( files.size( ) == 2 )
			{
				int s = r.start[ 0 ], e = r.end[ 0 ], ts = r.start[ 1 ], te = r.end[ 1 ];
				out.add( s == e ? s + "a" + range( ts, te )
						: ts == te ? range( s, e ) + "d" + ts : range( s, e ) + "c" + range( ts, te ) );
				for ( String line : files.get( 0 ).subList( s, e ) )
					out.add( "< " + line );
				if ( s < e && ts < te )
					out.add( "---" );
				for ( String line : files.get( 1 ).subList( ts, te ) )
					out.add( "> " + line );
				continue;
			}
			out.add( r.kind == CONFLICT ? "====" : "====" + r.kind );
			for ( int f = 0; f < 3; f++ )
			{
				int s = r.start[ f ], e = r.end[ f ];
				out.add( ( f + 1 ) + ":" + ( s == e ? s + "a" : range( s, e ) + "c" ) );
				for ( String line : files.get( f ).subList( s, e ) )
					out.add( "  " + line );
			}
		}
		return out;
	}

	static String join( List<String> lines, String eol )
	{
		return lines.isEmpty( ) ? "" : String.join( eol, lines ) + eol;
	}

	/** Splits text into lines; a line ending at the end starts no new line. */
	static List<String> lines( String text )
	{
		List<String> lines = new ArrayList<>( Arrays.asList( EOL.split( text, -1 ) ) );
		if ( lines.get( lines.size( ) - 1 ).isEmpty( ) )
			lines.remove( lines.size( ) - 1 );
		return lines;
	}

	private List<String> read( String path, String encoding, boolean bFirst ) throws IOException
	{
		byte[] b = Files.readAllBytes( Paths.get( path ) );
		Charset bom = encodingAutoMode ? bom( b ) : null;
		String text = new String( b, bom != null ? bom : charset( encoding ) );
		if ( bom != null )
			text = text.substring( 1 );
		if ( bFirst )
		{
			bomCharset = bom;
			Matcher m = EOL.matcher( text );
			eol = eolAutoMode && m.find( ) ? m.group( ) : System.lineSeparator( );
		}
		return lines( text );
	}

	private static Charset bom( byte[] b )
	{
		if ( b.length >= 3 && b[ 0 ] == (byte) 0xEF && b[ 1 ] == (byte) 0xBB && b[ 2 ] == (byte) 0xBF )
			return StandardCharsets.UTF_8;
		if ( b.length >= 2 && b[ 0 ] == (byte) 0xFE && b[ 1 ] == (byte) 0xFF )
			return StandardCharsets.UTF_16BE;
		if ( b.length >= 2 && b[ 0 ] == (byte) 0xFF && b[ 1 ] == (byte) 0xFE )
			return StandardCharsets.UTF_16LE;
		return null;
	}

	/** The named charset; in auto mode a name that is no charset gives the platform default. */
	private Charset charset( String name )
	{
		try
		{
			return Charset.forName( name );
		}
		catch ( IllegalArgumentException e )
		{
			if ( encodingAutoMode )
				return Charset.defaultCharset( );
			throw e;
		}
	}

	private List<Region> regions2( )
	{
		List<String> one = files.get( 0 ), two = files.get( 1 );
		List<Region> out = new ArrayList<>( );
		for ( AbstractDelta<String> d : DiffUtils.diff( keys( one, false ), keys( two, false ) ).getDeltas( ) )
		{
			Chunk<String> s = d.getSource( ), t = d.getTarget( );
			out.add( new Region( real( d, one, two ) ? CONFLICT : NONE,
					new int[] { s.getPosition( ), t.getPosition( ), 0 },
					new int[] { s.getPosition( ) + s.size( ), t.getPosition( ) + t.size( ), 0 } ) );
		}
		return out;
	}

	/** Joins the parent's differences with the 1st and with the 2nd into regions where they
	 * overlap or touch, and tells for each which files differ.
	 */
	private List<Region> regions3( )
	{
		List<String> one = files.get( 0 ), two = files.get( 1 ), par = files.get( 2 );
		List<String> keys = keys( par, false );
		List<AbstractDelta<String>> a = DiffUtils.diff( keys, keys( one, false ) ).getDeltas( );
		List<AbstractDelta<String>> b = DiffUtils.diff( keys, keys( two, false ) ).getDeltas( );
		List<Region> out = new ArrayList<>( );
		int ia = 0, ib = 0, offA = 0, offB = 0;
		while ( ia < a.size( ) || ib < b.size( ) )
		{
			int rs = Math.min( ia < a.size( ) ? a.get( ia ).getSource( ).getPosition( ) : Integer.MAX_VALUE,
					ib < b.size( ) ? b.get( ib ).getSource( ).getPosition( ) : Integer.MAX_VALUE );
			int re = rs, fa = ia, fb = ib;
			boolean bGrew = true;
			while ( bGrew )
			{
				bGrew = false;
				if ( ia < a.size( ) && touches( a.get( ia ).getSource( ), rs, re ) )
				{
					re = Math.max( re, a.get( ia++ ).getSource( ).last( ) + 1 );
					bGrew = true;
				}
				if ( ib < b.size( ) && touches( b.get( ib ).getSource( ), rs, re ) )
				{
					re = Math.max( re, b.get( ib++ ).getSource( ).last( ) + 1 );
					bGrew = true;
				}
			}
			int[] start = { 0, 0, rs }, end = { 0, 0, re };
			offA = side( a.subList( fa, ia ), rs, re, offA, start, end, 0 );
			offB = side( b.subList( fb, ib ), rs, re, offB, start, end, 1 );
			boolean bRealA = false, bRealB = false;
			for ( AbstractDelta<String> d : a.subList( fa, ia ) )
				bRealA |= real( d, par, one );
			for ( AbstractDelta<String> d : b.subList( fb, ib ) )
				bRealB |= real( d, par, two );
			int kind = !bRealA && !bRealB ? NONE : !bRealB ? FIRST : !bRealA ? SECOND
					: keys( one.subList( start[ 0 ], end[ 0 ] ), true ).equals(
							keys( two.subList( start[ 1 ], end[ 1 ] ), true ) ) ? PARENT : CONFLICT;
			out.add( new Region( kind, start, end ) );
		}
		return out;
	}

	/** Whether the parent's lines [s, e) of a difference overlap the region [rs, re), or touch it
	 * where one of the two is empty.
	 */
	private static boolean touches( Chunk<String> c, int rs, int re )
	{
		int s = c.getPosition( );
		return s < re || ( s == re && ( rs == re || c.size( ) == 0 ) );
	}

	/** Sets the lines of file i that stand for the parent's [rs, re), from its differences in the
	 * region, or from its offset to the parent when it has none there; returns its new offset.
	 */
	private static int side( List<AbstractDelta<String>> ds, int rs, int re, int off,
							 int[] start, int[] end, int i )
	{
		start[ i ] = rs + off;
		end[ i ] = re + off;
		if ( !ds.isEmpty( ) )
		{
			Chunk<String> fs = ds.get( 0 ).getSource( ), ls = ds.get( ds.size( ) - 1 ).getSource( );
			Chunk<String> ft = ds.get( 0 ).getTarget( ), lt = ds.get( ds.size( ) - 1 ).getTarget( );
			start[ i ] = ft.getPosition( ) - ( fs.getPosition( ) - rs );
			end[ i ] = lt.getPosition( ) + lt.size( ) + re - ( ls.getPosition( ) + ls.size( ) );
		}
		return end[ i ] - re;
	}

	/** A difference is real unless blank lines are ignored and it is made only of blank lines. */
	private boolean real( AbstractDelta<String> d, List<String> from, List<String> to )
	{
		return !ignoreBlank || !blank( from, d.getSource( ) ) || !blank( to, d.getTarget( ) );
	}

	private static boolean blank( List<String> lines, Chunk<String> c )
	{
		for ( String line : lines.subList( c.getPosition( ), c.getPosition( ) + c.size( ) ) )
			if ( !line.isBlank( ) )
				return false;
		return true;
	}

	private List<String> keys( List<String> lines, boolean bDropBlank )
	{
		List<String> keys = new ArrayList<>( );
		for ( String line : lines )
			if ( !bDropBlank || !ignoreBlank || !line.isBlank( ) )
				keys.add( key( line ) );
		return keys;
	}

	/** What a line is compared by: tabs expanded, the ignored fields blanked, the matches of the
	 * expressions deleted, and where set, whitespace deleted and case folded.
	 */
	private String key( String line )
	{
		StringBuilder b = new StringBuilder( );
		for ( char c : line.toCharArray( ) )
		{
			if ( c != '\t' || tabSize < 1 )
				b.append( c );
			else
				do
					b.append( ' ' );
				while ( b.length( ) % tabSize != 0 );
		}
		for ( int[] field : new int[][] { ignoreField, ignoreField2 } )
			if ( field != null )
				for ( int i = field[ 0 ] - 1; i < Math.min( field[ 1 ], b.length( ) ); i++ )
					b.setCharAt( i, ' ' );
		String key = b.toString( );
		for ( Pattern p : patterns )
			key = p.matcher( key ).replaceAll( "" );
		if ( ignoreWhitespace )
			key = key.replaceAll( "\\s", "" );
		return ignoreCase ? key.toLowerCase( Locale.ROOT ) : key;
	}

	private static String range( int s, int e )
	{
		return e - s == 1 ? String.valueOf( s + 1 ) : ( s + 1 ) + "," + e;
	}
}
