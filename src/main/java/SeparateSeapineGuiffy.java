/**
 * Separate application that launches the SeapineGuiffy or SeapineServerGuiffy class
 * according to the mode given in the arguments.
 */
public class SeparateSeapineGuiffy
{
    /**
     * Holds no state; main calls the static members of the launcher classes through their
     * instances.
     */
    public SeparateSeapineGuiffy()
    {
    }
    
    /**
     * MAIN Method use to run this separate guiffy
     * @param argv Represents the array of arguments to run with.
     */
    public static void main(String[] argv)
    {
        // Nine entries cover indices 0 to 8, but each mode reads further entries: servermerge3
        // reads up to argv[11], so it needs twelve.
        if ( argv.length < 9 )
        {
            System.out.println("Invalid argument.");
            System.exit(1);
            return;
        }
        
        // Integer.valueOf throws NumberFormatException on non-numeric text, which ends main before
        // any mode is chosen.
        int      seed		= Integer.valueOf(argv[0]);
        int      hash		= Integer.valueOf(argv[1]);
        int      hz                 = Integer.valueOf(argv[2]);
        String   agreementName      = argv[3];
        String   companyName        = argv[4];
        int      licenseCount       = Integer.valueOf(argv[5]);  
        String   strType            = argv[6]; // servermerge3, clidiff2, climerge2, clidiff3, climerge3, guidiff2, guidiff3, guimerge2, or guimerge3
        // The literal DEFAULT_ENCODING becomes an empty string. In servermerge3 mode,
        // Launch3WayAutoMerge treats an encoding of length 1 or less as a request for the platform
        // file.encoding property.
        String   strEncoding        = 
                (
                  ( argv[7].compareTo("DEFAULT_ENCODING") == 0 ) 
                        ? "" 
                        : argv[7]
                );

        if ( strType.compareTo("servermerge3") == 0 )
        {
            SeapineServerGuiffy sgd=new SeapineServerGuiffy();
            // main must run first: it creates the static merge object and its exit callback, which
            // both SetOEMLicensing and Launch3WayAutoMerge use. It also sends stderr to a file
            // when the seapineguiffy.debugoutput system property is longer than one character.
            sgd.main(argv);
            
            // Set the license
            if ( sgd.SetOEMLicensing(seed, hash, hz, agreementName, companyName, licenseCount) == false )
            {
                System.out.println("Invalid argument.");
                // A licensing failure in server mode exits with -999, which stays apart from the
                // negated merge statuses used below.
                System.exit(-999);
                return;                
            }            

            // If we launched it.            
            if ( sgd.Launch3WayAutoMerge(argv[8], argv[9], argv[10], argv[11], strEncoding) )
            {
                // Wait until it is done
                while ( sgd.HasGuiffyExited() == false )
                {
                    // This check also ends the wait when the merge thread has stopped without the
                    // exit callback setting its flag. GetMergeStatus then reports 12 instead of 0.
                    if ( sgd.IsGuiffyThreadTerminated() )
                        break;
                    
                    try {
                        Thread.sleep(500);
                    }
                    catch(InterruptedException ie) {
                    }
                }
            }
            
            // Both values must be read before UnloadGuiffySureMerge, which sets the merge object
            // to null.
            int Status			= sgd.GetMergeStatus();
            int NumAutoMergeConflicts	= sgd.GetNumAutoMergeConflicts();
            
            // A non-zero status replaces the count with its negation, so a status of 12 gives exit
            // code -12. With status 0 the exit code is the number of attentions.
            if ( Status != 0 )
                NumAutoMergeConflicts = 0 - Status;
            
            sgd.UnloadGuiffySureMerge();
            
                        
            System.exit(NumAutoMergeConflicts); // exit code is the conflict count, or the negated status on error
            return;
        }
        else
        {
            // The other modes follow the same order as server mode: main first, then licensing,
            // then launch.
            SeapineGuiffy sgd=new SeapineGuiffy();
            sgd.main(argv);

            // Set the license
            if ( sgd.SetOEMLicensing(seed, hash, hz, agreementName, companyName, licenseCount) == false )
            {
                System.out.println("Invalid argument.");
                // Here a licensing failure exits with 1, the same code used for an unknown mode or
                // a failed launch.
                System.exit(1);
                return;                
            }

            boolean launched=false;
            
            // Each mode reads its own number of entries from argv[8] on: four for guidiff2, five
            // for guidiff3 and guimerge2, six for guimerge3.
            if ( strType.compareTo("guidiff2") == 0 )
            {
                launched=sgd.Launch2WayGUIDiff(argv[8], argv[9], argv[10], argv[11], strEncoding);
            }
            else if ( strType.compareTo("guidiff3") == 0 )
            {
                launched=sgd.Launch3WayGUIDiff(argv[8], argv[9], argv[10], argv[11], argv[12], strEncoding);
            }
            else if ( strType.compareTo("guimerge2") == 0 )
            {
                launched=sgd.Launch2WayGUIMerge(argv[8], argv[9], argv[10], argv[11], argv[12], strEncoding);
            }
            else if ( strType.compareTo("guimerge3") == 0 )
            {
                launched=sgd.Launch3WayGUIMerge(argv[8], argv[9], argv[10], argv[11], argv[12], argv[13], strEncoding);
            }
            else if ( strType.compareTo("clidiff2") == 0 )
            {
                launched=sgd.Launch2WayCLIDiff(argv[8], argv[9], argv[10], strEncoding);
            }
            else if ( strType.compareTo("clidiff3") == 0 )
            {
                launched=sgd.Launch3WayCLIDiff(argv[8], argv[9], argv[10], argv[11], strEncoding);
            }
            else if ( strType.compareTo("climerge2") == 0 )
            {
                launched=sgd.Launch2WayCLIMerge(argv[8], argv[9], argv[10], strEncoding);
                
                if ( launched )
                {
                    // The CLI merge modes wait here so that the conflict count is read only after
                    // the merge has exited.
                    while ( sgd.HasGuiffyExited() == false )
                    {
                        try {
                            Thread.sleep(500);
                        }
                        catch(InterruptedException ie) {
                        }
                    }
                }
                
                // climerge2 reports GetNumberOfChanges as its conflict count, while climerge3 uses
                // GetNumAutoMergeConflicts.
                int conflictCount = sgd.GetNumberOfChanges();
                
                if ( conflictCount > 0 )
                    System.out.println("There were "+Integer.toString(conflictCount)+" conflicts during the merge, you must edit the file\nto fix the conflicts!  The conflicts are marked between <<<<<<< and >>>>>>>");                
            }
            else if ( strType.compareTo("climerge3") == 0 )
            {
                launched=sgd.Launch3WayCLIMerge(argv[8], argv[9], argv[10], argv[11], strEncoding);
                
                if ( launched )
                {
                    while ( sgd.HasGuiffyExited() == false )
                    {
                        try {
                            Thread.sleep(500);
                        }
                        catch(InterruptedException ie) {
                        }
                    }
                }
                
                int conflictCount = sgd.GetNumAutoMergeConflicts();
                
                if ( conflictCount > 0 )
                    System.out.println("There were "+Integer.toString(conflictCount)+" conflicts during the merge, you must edit the file\nto fix the conflicts!  The conflicts are marked between <<<<<<< and >>>>>>>");                
            }
            else
            {
                // Any mode string not matched above ends here without launching anything.
                System.out.println("Invalid argument.");
                System.exit(1);
                return;
            }

            // If we launched it.            
            if ( launched )
            {
                // Wait until it is done
                while ( sgd.HasGuiffyExited() == false )
                {
                    try {
                        Thread.sleep(500);
                    }
                    catch(InterruptedException ie) {
                    }
                }
                
                // Every launched non-server mode exits with 0, even after a merge that reported
                // conflicts; the count is only printed.
                System.exit(0);
                return;
            }
            
            System.exit(1); // launch failed
            return;
        }
        
    }
    
}
