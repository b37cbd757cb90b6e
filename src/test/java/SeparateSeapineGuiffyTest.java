import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** SeparateSeapineGuiffy started as its own java process, as the README starts it. */
class SeparateSeapineGuiffyTest
{
	/** Runs it with these arguments and checks its exit status and its output. */
	static void run( int status, String... args ) throws Exception
	{
		List<String> command = new ArrayList<>( Arrays.asList( System.getProperty( "java.home" ) + File.separator
				+ "bin" + File.separator + "java", "-cp", System.getProperty( "java.class.path" ),
				"SeparateSeapineGuiffy" ) );
		command.addAll( Arrays.asList( args ) );
		Process p = new ProcessBuilder( command ).redirectErrorStream( true ).start( );
		String output = new String( p.getInputStream( ).readAllBytes( ), StandardCharsets.UTF_8 );
		assertEquals( status, p.waitFor( ), output );
		assertEquals( "Invalid argument.", output.trim( ) );
	}

	@Test
	void fewerThanNineArgumentsAreRefused( ) throws Exception
	{
		run( 1, "1", "2", "3", "agreement", "company", "4", "clidiff2", "DEFAULT_ENCODING" );
	}

	@Test
	void refusedLicenceStopsEachMode( ) throws Exception
	{
		run( 1, "1", "2", "3", "agreement", "company", "4", "climerge3", "DEFAULT_ENCODING", "m", "t", "r", "p" );
		// -999, of which the exit status keeps the low byte
		run( 25, "1", "2", "3", "agreement", "company", "4", "servermerge3", "DEFAULT_ENCODING", "m", "t", "r", "p" );
	}
}
