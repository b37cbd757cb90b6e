/*
 * What a host program does with SeapineGuiffy: a 3-way merge from the command line.
 * It begins behind the licence step: a host calls SeapineGuiffy.SetOEMLicensing first, and the
 * stand-in library in stubs/ refuses every key, so this example does not call it.
 *
 * Arguments: mine theirs result parent
 */
public class HostExample
{
	public static void main( String[] args ) throws InterruptedException
	{
		SeapineGuiffy.main( new String[ 0 ] );
		if ( !SeapineGuiffy.Launch3WayCLIMerge( args[ 0 ], args[ 1 ], args[ 2 ], args[ 3 ] ) )
		{
			System.out.println( "The merge could not be run." );
			System.exit( 1 );
		}
		while ( !SeapineGuiffy.HasGuiffyExited( ) )
			Thread.sleep( 100 );
		System.out.println( "Conflicts: " + SeapineGuiffy.GetNumAutoMergeConflicts( ) );
		System.out.println( "Changes: " + SeapineGuiffy.GetNumberOfChanges( ) );
		System.exit( 0 );
	}
}
