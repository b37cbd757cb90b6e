/*
 * Runs SeapineGuiffy's static launch methods on small text files in a fresh temporary directory
 * for each test, then checks the counts SeapineGuiffy reports and the file each run writes to out.
 * main is called once before any test, and the tests share SeapineGuiffy's static state, including
 * gf, sgec and bResetToSavedSettings. The command-line and auto runs are checked as soon as their
 * launch returns. The window tests inspect gf's components directly and end a run by sending the
 * frame a closing event.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** SeapineGuiffy as a host program drives it. Its frame needs a display: run under xvfb-run. */
class SeapineGuiffyTest
{
	@TempDir
	Path dir;
	String parent, mine, theirs, out;

	@BeforeAll
	static void start( )
	{
		SeapineGuiffy.main( new String[ 0 ] );
	}

	/** Mine changes b, theirs changes d, both change f alike and h each its own way. */
	@BeforeEach
	void files( ) throws IOException
	{
		parent = write( "parent", "a\nb\nc\nd\ne\nf\ng\nh\n" );
		mine = write( "mine", "a\nB\nc\nd\ne\nF\ng\nH1\n" );
		theirs = write( "theirs", "a\nb\nc\nD\ne\nF\ng\nH2\n" );
		// Only a path: nothing exists there until a run writes it, which the tests that check
		// Files.exists rely on.
		out = dir.resolve( "out" ).toString( );
	}

	String write( String name, String text ) throws IOException
	{
		// writeString returns the path it wrote, so callers get a String path, the form the launch
		// methods take.
		return Files.writeString( dir.resolve( name ), text ).toString( );
	}

	String read( String path ) throws IOException
	{
		// A run may end its lines with the platform separator, so they are turned into \n before
		// the expected text is compared.
		return Files.readString( Path.of( path ) ).replace( System.lineSeparator( ), "\n" );
	}

	@Test
	void twoWayCliDiffWritesNormalDiff( ) throws IOException
	{
		String two = write( "two", "x\na\nB\nc\nd\nE\nF\n" );
		assertTrue( SeapineGuiffy.Launch2WayCLIDiff( mine, two, out ) );
		// A command-line launch is expected to have finished its run by the time it returns.
		assertTrue( SeapineGuiffy.HasGuiffyExited( ) );
		assertEquals( 3, SeapineGuiffy.GetNumberOfChanges( ) );
		assertEquals( "0a1\n> x\n5c6\n< e\n---\n> E\n7,8d7\n< g\n< H1\n", read( out ) );
	}

	@Test
	void threeWayCliDiffWritesRegions( ) throws IOException
	{
		assertTrue( SeapineGuiffy.Launch3WayCLIDiff( mine, theirs, out, parent ) );
		assertEquals( 4, SeapineGuiffy.GetNumberOfChanges( ) );
		// ====1, ====2 and ====3 mark a region where only mine, only theirs or only the parent
		// differs; a bare ==== marks a region where all three differ. Each "f:Nc" gives line N of
		// file f (1 mine, 2 theirs, 3 parent), followed by that file's lines indented two spaces.
		assertEquals( "====1\n1:2c\n  B\n2:2c\n  b\n3:2c\n  b\n"
				+ "====2\n1:4c\n  d\n2:4c\n  D\n3:4c\n  d\n"
				+ "====3\n1:6c\n  F\n2:6c\n  F\n3:6c\n  f\n"
				+ "====\n1:8c\n  H1\n2:8c\n  H2\n3:8c\n  h\n", read( out ) );
	}

	String block( String fromMine, String fromTheirs )
	{
		// The markers name the files' paths, and mine's lines come before theirs.
		return "<<<<<<< " + mine + "\n" + fromMine + "=======\n" + fromTheirs + ">>>>>>> " + theirs + "\n";
	}

	@Test
	void twoWayCliMergeMarksEveryDifference( ) throws IOException
	{
		assertTrue( SeapineGuiffy.Launch2WayCLIMerge( mine, theirs, out ) );
		assertEquals( 3, SeapineGuiffy.GetNumberOfChanges( ) );
		// With no parent, every difference counts as a conflict: b/B, d/D and H1/H2 each give a
		// block, while F, the same in both files, is not a difference.
		assertEquals( 3, SeapineGuiffy.GetNumAutoMergeConflicts( ) );
		assertEquals( "a\n" + block( "B\n", "b\n" ) + "c\n" + block( "d\n", "D\n" ) + "e\nF\ng\n"
				+ block( "H1\n", "H2\n" ), read( out ) );
	}

	@Test
	void threeWayCliMergeTakesEachSidesChangesAndMarksTheConflict( ) throws IOException
	{
		assertTrue( SeapineGuiffy.Launch3WayCLIMerge( mine, theirs, out, parent ) );
		assertTrue( SeapineGuiffy.HasGuiffyExited( ) );
		assertEquals( 4, SeapineGuiffy.GetNumberOfChanges( ) );
		assertEquals( 1, SeapineGuiffy.GetNumAutoMergeConflicts( ) );
		assertEquals( "a\nB\nc\nD\ne\nF\ng\n" + block( "H1\n", "H2\n" ), read( out ) );
	}

	@Test
	void threeWayAutoMergeWithoutOutputFileOnlyCounts( )
	{
		// An empty output path is expected still to give the counts while writing no file.
		assertTrue( SeapineGuiffy.Launch3WayAutoMerge( mine, theirs, "", parent ) );
		assertEquals( 4, SeapineGuiffy.GetNumberOfChanges( ) );
		assertEquals( 1, SeapineGuiffy.GetNumAutoMergeConflicts( ) );
		assertFalse( Files.exists( Path.of( out ) ) );
	}

	@Test
	void missingInputFileFailsTheLaunch( )
	{
		// A missing input makes the launch return false, yet the run counts as ended and no output
		// is written.
		assertFalse( SeapineGuiffy.Launch3WayCLIMerge( mine, dir.resolve( "none" ).toString( ), out, parent ) );
		assertTrue( SeapineGuiffy.HasGuiffyExited( ) );
		assertFalse( Files.exists( Path.of( out ) ) );
	}

	@Test
	void undefinedUtf16TakesTheByteOrderMarkAndLineEnding( ) throws IOException
	{
		byte[] bom = { (byte) 0xFF, (byte) 0xFE };
		Files.write( Path.of( mine ), concat( bom, "A\r\nb\r\nc\r\n".getBytes( StandardCharsets.UTF_16LE ) ) );
		Files.write( Path.of( theirs ), concat( bom, "a\r\nb\r\nC\r\n".getBytes( StandardCharsets.UTF_16LE ) ) );
		Files.write( Path.of( parent ), concat( bom, "a\r\nb\r\nc\r\n".getBytes( StandardCharsets.UTF_16LE ) ) );
		assertTrue( SeapineGuiffy.Launch3WayCLIMerge( mine, theirs, out, parent, "UndefinedUTF-16" ) );
		assertEquals( 0, SeapineGuiffy.GetNumAutoMergeConflicts( ) );
		assertArrayEquals( concat( bom, "A\r\nb\r\nC\r\n".getBytes( StandardCharsets.UTF_16LE ) ),
				Files.readAllBytes( Path.of( out ) ) );
	}

	/** Without the reset to saved settings, a named encoding after the marker turns its detection off. */
	@Test
	void namedEncodingAfterUndefinedUtf16DetectsNothing( ) throws IOException
	{
		byte[] bom = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
		Files.write( Path.of( mine ), concat( bom, "a\r\nb\r\nc\r\n".getBytes( StandardCharsets.UTF_8 ) ) );
		write( "theirs", "a\r\nb\r\nC\r\n" );
		write( "parent", "a\r\nb\r\nc\r\n" );
		// With the reset off, the second launch starts from whatever settings the first one left.
		SeapineGuiffy.bResetToSavedSettings = false;
		try
		{
			assertTrue( SeapineGuiffy.Launch3WayCLIMerge( mine, theirs, out, parent, "UndefinedUTF-16" ) );
			assertEquals( 1, SeapineGuiffy.GetNumberOfChanges( ) );
			assertTrue( SeapineGuiffy.Launch3WayCLIMerge( mine, theirs, out, parent, "UTF-8" ) );
			// The 2 changes come from mine's first line, which now keeps U+FEFF and no longer
			// matches the parent's a, together with theirs' C. The first run counted only the C.
			assertEquals( 2, SeapineGuiffy.GetNumberOfChanges( ) );
			assertEquals( "\uFEFFa\nb\nC\n", read( out ) );
		}
		finally
		{
			// Restored in finally, so later tests get the reset even when an assertion fails.
			SeapineGuiffy.bResetToSavedSettings = true;
		}
	}

	static byte[] concat( byte[] a, byte[] b )
	{
		// copyOf pads the copy with zeros to the full length; arraycopy then fills that tail with
		// b.
		byte[] c = java.util.Arrays.copyOf( a, a.length + b.length );
		System.arraycopy( b, 0, c, a.length, b.length );
		return c;
	}

	@Test
	void licenceIsRefused( )
	{
		assertFalse( SeapineGuiffy.SetOEMLicensing( 1, 2, 3, "agreement", "company", 4 ) );
	}

	/** What a run writes to stderr, which main sends to the file that seapineguiffy.debugoutput names. */
	static String debugOutput( Path log, Executable run ) throws Throwable
	{
		// System.err is saved because the run may replace it; it is restored, and the property
		// cleared, in finally so that later runs print to the console again.
		PrintStream err = System.err;
		System.setProperty( "seapineguiffy.debugoutput", log.toString( ) );
		try
		{
			run.execute( );
			// Flushed first so that any buffered output is in the file before it is read.
			System.err.flush( );
			return Files.readString( log );
		}
		finally
		{
			System.clearProperty( "seapineguiffy.debugoutput" );
			System.setErr( err );
		}
	}

	@Test
	void debugOutputSendsStderrToTheFile( ) throws Throwable
	{
		assertTrue( debugOutput( dir.resolve( "err.log" ), ( ) -> {
			SeapineGuiffy.main( new String[ 0 ] );
			// The missing file's error is printed to stderr, and its text includes the path ending
			// in none.
			SeapineGuiffy.Launch2WayCLIDiff( dir.resolve( "none" ).toString( ), theirs, out );
		} ).contains( "none" ) );
	}

	/** The texts of the labels and text panes in the window, and its named buttons. */
	static void collect( Container c, List<String> texts, List<AbstractButton> buttons )
	{
		// Labels and text components are Containers too, so the recursion reaches every component.
		// Texts are gathered in component order, which the exact-list assertion in the 2-way GUI
		// test relies on.
		for ( Component child : c.getComponents( ) )
		{
			if ( child instanceof JLabel )
				texts.add( ( (JLabel) child ).getText( ) );
			if ( child instanceof JTextComponent )
				texts.add( ( (JTextComponent) child ).getText( ) );
			if ( child instanceof AbstractButton && child.getName( ) != null )
				buttons.add( (AbstractButton) child );
			if ( child instanceof Container )
				collect( (Container) child, texts, buttons );
		}
	}

	@Test
	void twoWayGuiDiffShowsBothFilesUnderTheirNames( ) throws IOException
	{
		assertTrue( SeapineGuiffy.Launch2WayGUIDiff( mine, theirs, "Mine", "Theirs" ) );
		assertTrue( SeapineGuiffy.IsGuiffyVisible( ) );
		assertFalse( SeapineGuiffy.HasGuiffyExited( ) );
		List<String> texts = new ArrayList<>( );
		List<AbstractButton> buttons = new ArrayList<>( );
		collect( SeapineGuiffy.gf, texts, buttons );
		assertEquals( List.of( "3 differences", "Mine", read( mine ), "Theirs", read( theirs ) ), texts );
		assertTrue( buttons.isEmpty( ) );
	}

	@Test
	void threeWayGuiMergeSavesTheResultAndClosingEndsTheRun( ) throws IOException
	{
		assertTrue( SeapineGuiffy.Launch3WayGUIMerge( mine, theirs, "", "", out, parent ) );
		List<String> texts = new ArrayList<>( );
		List<AbstractButton> buttons = new ArrayList<>( );
		collect( SeapineGuiffy.gf, texts, buttons );
		String merged = "a\nB\nc\nD\ne\nF\ng\n" + block( "H1\n", "H2\n" );
		// With empty headers, the test expects the file paths as the pane headers.
		assertTrue( texts.containsAll( List.of( mine, read( mine ), parent, read( parent ), theirs, read( theirs ),
				merged ) ), texts.toString( ) );
		assertEquals( "save", buttons.get( 0 ).getName( ) );
		buttons.get( 0 ).doClick( );
		assertEquals( merged, read( out ) );
		// Saving writes the result but leaves the run going; only the closing event below ends it,
		// and it reports that the merge was saved.
		assertFalse( SeapineGuiffy.HasGuiffyExited( ) );
		SeapineGuiffy.gf.dispatchEvent( new WindowEvent( SeapineGuiffy.gf, WindowEvent.WINDOW_CLOSING ) );
		assertTrue( SeapineGuiffy.HasGuiffyExited( ) );
		assertTrue( SeapineGuiffy.sgec.bDidGuiffySaveMerge );
		assertFalse( SeapineGuiffy.IsGuiffyVisible( ) );
	}

	@Test
	void hideAndShowTheWindow( )
	{
		assertTrue( SeapineGuiffy.Launch3WayGUIDiff( mine, theirs, "", "", parent ) );
		SeapineGuiffy.HideGuiffy( );
		assertFalse( SeapineGuiffy.IsGuiffyVisible( ) );
		assertFalse( SeapineGuiffy.HasGuiffyExited( ) );
		SeapineGuiffy.ShowGuiffy( );
		assertTrue( SeapineGuiffy.IsGuiffyVisible( ) );
		assertFalse( SeapineGuiffy.HasGuiffyExited( ) );
		// Hiding and showing only change visibility and never end the run; the final hide leaves
		// the window hidden for the tests that follow.
		SeapineGuiffy.HideGuiffy( );
	}
}
