/*
 * Runs SeapineServerGuiffy's 3-way auto merge of fresh mine and theirs files against a 5-line
 * parent. Each launch starts the merge on the thread gsm, which the test joins before it reads the
 * merge status, the conflict count and the out file. main is called before each test, and again,
 * through start, between the cases of a single test.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SeapineServerGuiffy's 3-way auto merge, run on the merge thread as a host program runs it. */
class SeapineServerGuiffyTest
{
	@TempDir
	Path dir;
	String parent, out;

	@BeforeEach
	void start( ) throws IOException
	{
		SeapineServerGuiffy.main( new String[ 0 ] );
		parent = write( "parent", "a\nb\nc\nd\ne\n" );
		out = dir.resolve( "out" ).toString( );
	}

	String write( String name, String text ) throws IOException
	{
		return Files.writeString( dir.resolve( name ), text ).toString( );
	}

	/** Runs the merge of mine and theirs against the parent to its end and gives its conflicts. */
	int merge( String mine, String theirs, boolean bIgnoreCase, boolean bIgnoreWhite, boolean bIgnoreBlanks,
			   int fieldFrom, int fieldTo, String expressions ) throws Exception
	{
		assertTrue( SeapineServerGuiffy.Launch3WayAutoMerge( write( "mine", mine ), write( "theirs", theirs ), out,
				parent, "", bIgnoreCase, bIgnoreWhite, bIgnoreBlanks, 8, fieldFrom, fieldTo, 0, 0, expressions ) );
		// Launch returns while the merge is still running, so the results are read only after the
		// thread has finished.
		SeapineServerGuiffy.gsm.join( );
		assertTrue( SeapineServerGuiffy.HasGuiffyExited( ) );
		// Status 0 is what a successful merge is expected to give; a missing input gives a
		// different one.
		assertEquals( 0, SeapineServerGuiffy.GetMergeStatus( ) );
		return SeapineServerGuiffy.GetNumAutoMergeConflicts( );
	}

	@Test
	void autoMergeWritesTheResultWithOneConflict( ) throws Exception
	{
		assertEquals( 1, merge( "A\nb\nc\nd\ne1\n", "a\nb\nC\nd\ne2\n", false, false, false, 0, 0, "" ) );
		String mine = dir.resolve( "mine" ).toString( ), theirs = dir.resolve( "theirs" ).toString( );
		assertEquals( "A\nb\nC\nd\n<<<<<<< " + mine + "\ne1\n=======\ne2\n>>>>>>> " + theirs + "\n",
				Files.readString( Path.of( out ) ).replace( System.lineSeparator( ), "\n" ) );
		SeapineServerGuiffy.UnloadGuiffySureMerge( );
		assertNull( SeapineServerGuiffy.gsm );
	}

	@Test
	void ignoreOptionsTurnADifferenceIntoNone( ) throws Exception
	{
		// With no options, B and b2 are two different changes to the parent's b, giving 1
		// conflict. In each case below, an option makes mine's line equal to the parent's, so only
		// theirs changed it.
		assertEquals( 1, merge( "a\nB\nc\nd\ne\n", "a\nb2\nc\nd\ne\n", false, false, false, 0, 0, "" ) );
		start( );
		assertEquals( 0, merge( "a\nB\nc\nd\ne\n", "a\nb2\nc\nd\ne\n", true, false, false, 0, 0, "" ) );
		start( );
		assertEquals( 0, merge( "a\nb \t\nc\nd\ne\n", "a\nb2\nc\nd\ne\n", false, true, false, 0, 0, "" ) );
		start( );
		assertEquals( 0, merge( "a\n\nb\nc\nd\ne\n", "a\nb2\nc\nd\ne\n", false, false, true, 0, 0, "" ) );
		start( );
		// The parent's line becomes b00, so with field 2 to 3 blanked both bXY and b00 compare as
		// b followed by two spaces.
		parent = write( "parent", "a\nb00\nc\nd\ne\n" );
		assertEquals( 0, merge( "a\nbXY\nc\nd\ne\n", "a\nb2\nc\nd\ne\n", false, false, false, 2, 3, "" ) );
		start( );
		// The match of ;.* is deleted before comparing, so b;x equals the parent's b and the
		// result takes theirs' b2.
		assertEquals( 0, merge( "a\nb;x\nc\nd\ne\n", "a\nb2\nc\nd\ne\n", false, false, false, 0, 0, ";.*\nq" ) );
		assertEquals( "a\nb2\nc\nd\ne\n", Files.readString( Path.of( out ) ).replace( System.lineSeparator( ), "\n" ) );
	}

	@Test
	void missingInputGivesAStatusAndNoConflictCount( ) throws Exception
	{
		assertTrue( SeapineServerGuiffy.Launch3WayAutoMerge( write( "mine", "a\n" ), dir.resolve( "none" ).toString( ),
				out, parent ) );
		SeapineServerGuiffy.gsm.join( );
		assertTrue( SeapineServerGuiffy.HasGuiffyExited( ) );
		// Missing input is expected to give a nonzero status, a conflict count of -1 and no output
		// file.
		assertTrue( SeapineServerGuiffy.GetMergeStatus( ) != 0 );
		assertEquals( -1, SeapineServerGuiffy.GetNumAutoMergeConflicts( ) );
		assertFalse( Files.exists( Path.of( out ) ) );
	}

	@Test
	void explodeSplitsOnEachDelimiter( )
	{
		assertArrayEquals( new String[] { "a", "", "b" }, SeapineServerGuiffy.explode( "a,,b", "," ) );
		// Empty pieces are kept, even a trailing one; aaa split on aa gives an empty piece and a,
		// and a null delimiter leaves the string whole.
		assertArrayEquals( new String[] { "", "a" }, SeapineServerGuiffy.explode( "aaa", "aa" ) );
		assertArrayEquals( new String[] { "a", "" }, SeapineServerGuiffy.explode( "a,", "," ) );
		assertArrayEquals( new String[] { "a,b" }, SeapineServerGuiffy.explode( "a,b", null ) );
	}

	@Test
	void licenceIsRefused( )
	{
		assertFalse( SeapineServerGuiffy.SetOEMLicensing( 1, 2, 3, "agreement", "company", 4 ) );
	}

	@Test
	void debugOutputSendsStderrToTheFile( ) throws Throwable
	{
		assertTrue( SeapineGuiffyTest.debugOutput( dir.resolve( "err.log" ), ( ) -> {
			SeapineServerGuiffy.main( new String[ 0 ] );
			SeapineServerGuiffy.Launch3WayAutoMerge( dir.resolve( "none" ).toString( ), parent, out, parent );
			// The join lets the merge thread print its error before the log file is read.
			SeapineServerGuiffy.gsm.join( );
		} ).contains( "none" ) );
	}
}
