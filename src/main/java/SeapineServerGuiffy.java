import com.guiffy.inside.GuiffySureMerge;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Properties;

/**
 * Static wrapper around GuiffySureMerge for running a 3-way automatic merge.
 */
public class SeapineServerGuiffy {
    
    /**
     * Shared static state. main() must run first to create gsm and sgec, because every other
     * method dereferences them without a null check.
     */
    static GuiffySureMerge gsm;
    static SeapineGuiffyExitCatch sgec;
    
    /**
     * IsGuiffyThreadTerminated tells you if the Guiffy execution thread is still executing.
     * @return Returns true if the Guiffy execution thread is terminated.  False if the Guiffy execution thread is still executing (not terminated).
     */
    public static boolean IsGuiffyThreadTerminated()
    {
        // Also false when gsm is null, so "not terminated" covers "never created".
        if ( gsm != null && gsm.isAlive() == false )
            return true;
        
        return false;
    }        

    /**
     * HasGuiffyExited returns true if Guiffy execution has completed or GuiffySureMerge.start() failed to execute.
     * @return Returns true if execution has completed.
     */
    public static boolean HasGuiffyExited()
    {
        return sgec.bHasGuiffyExited;
    }
    
    /**
     * Launch3WayAutoMerge launches GuiffySureMerge to do a 3-way auto merge.
     * @param f1 Represents the file contains changes to merge back into parent (mine/your).
     * @param f2 Represents the file contains the changes you wish to merge into the parent.
     * @param resultFile Represents the file to write the merged result to.
     * @param parentFile Represents the parent file which will be used to perform the 3-way merge.
     * @return Returns true if GuiffySureMerge.start was called with no exceptions.
     */    
    public static boolean Launch3WayAutoMerge(String f1,String f2,String resultFile,String parentFile)
    {
        return Launch3WayAutoMerge(f1, f2, resultFile, parentFile, "");
    }    

    /**
     * Launch3WayAutoMerge launches GuiffySureMerge to do a 3-way auto merge.
     * @param f1 Represents the file contains changes to merge back into parent (mine/your).
     * @param f2 Represents the file contains the changes you wish to merge into the parent.
     * @param resultFile Represents the file to write the merged result to.
     * @param parentFile Represents the parent file which will be used to perform the 3-way merge.
     * @param encoding Declares the character encoding to read the file with (this will be used for all files).
     * @return Returns true if GuiffySureMerge.start was called with no exceptions.
     */    
    public static boolean Launch3WayAutoMerge(
            String f1,
            String f2,
            String resultFile,
            String parentFile,
            String encoding )
    {
        return Launch3WayAutoMerge(f1, f2, resultFile, parentFile, encoding, false, false, false, 8, 0, 0, 0, 0, "");
    }
    
    /**
     * Launch3WayAutoMerge launches GuiffySureMerge to do a 3-way auto merge.
     * @param F1 Represents the file contains changes to merge back into parent (mine/your).
     * @param F2 Represents the file contains the changes you wish to merge into the parent.
     * @param ResultFile Represents the file to write the merged result to (if its length is not greater than 1 no result file is set).
     * @param ParentFile Represents the parent file which will be used to perform the 3-way merge.
     * @param Encoding Declares the character encoding to read the file with (this will be used for all files); the default encoding is used if its length is not greater than 1.
     * @param IgnoreCase Declares that you want to ignore the case.
     * @param IgnoreWhite Declares that you want to ignore whitespace.
     * @param IgnoreBlanks Declares that while comparing files, you want to ignore blank lines.
     * @param TabSize Declares the tab size.
     * @param IgnoreFieldOne The starting column of the first ignored field.
     * @param IgnoreFieldOneEnd The ending column of the first ignored field (only used when both are positive and the start is less than the end).
     * @param IgnoreFieldTwo The starting column of the second ignored field.
     * @param IgnoreFieldTwoEnd The ending column of the second ignored field (only used when both are positive and the start is less than the end).
     * @param QuantifierText Newline separated expressions passed to setQtRexs.
     * @return Returns true if GuiffySureMerge.start was called with no exceptions.
     */    
    public static boolean Launch3WayAutoMerge(
            String F1,
            String F2,
            String ResultFile,
            String ParentFile,
            String Encoding,
            boolean IgnoreCase,boolean IgnoreWhite,boolean IgnoreBlanks,int TabSize,
            int IgnoreFieldOne,int IgnoreFieldOneEnd,
            int IgnoreFieldTwo,int IgnoreFieldTwoEnd,
            String QuantifierText
                )
    {
        DoJavaGarbageCollection();

        // Only an encoding name longer than one character is used. An empty or one-character value
        // falls back to the JVM's file.encoding. Either way, all four encodings (first, second,
        // parent, save) get the same value.
        if ( Encoding.length() > 1 )
        {
            gsm.set1stFileEncoding(Encoding);
            gsm.set2ndFileEncoding(Encoding);
            gsm.setParFileEncoding(Encoding);
            gsm.setSaveEncoding(Encoding);
        }
        else
        {
            String enc=System.getProperty("file.encoding");
            gsm.set1stFileEncoding(enc);
            gsm.set2ndFileEncoding(enc);
            gsm.setParFileEncoding(enc);
            gsm.setSaveEncoding(enc);
        }

        // setup ignore case/whitespace/blanks
        gsm.setIgnoreCase(IgnoreCase);
        gsm.setIgnoreWhitespace(IgnoreWhite);
        gsm.setIgnoreBlank(IgnoreBlanks);
        
        gsm.setTabSize(TabSize);
        
        // setup ignore fields
        if ( IgnoreFieldOne > 0 && IgnoreFieldOneEnd > 0 && IgnoreFieldOne < IgnoreFieldOneEnd )
            gsm.setIgnoreField(IgnoreFieldOne, IgnoreFieldOneEnd);
        
        if ( IgnoreFieldTwo > 0 && IgnoreFieldTwoEnd > 0 && IgnoreFieldTwo < IgnoreFieldTwoEnd )
            gsm.setIgnoreField2(IgnoreFieldTwo, IgnoreFieldTwoEnd);

        // Trimmed text of one character or less sets no expressions. Pieces are split on "\n"
        // only, so "a\r\nb" gives "a\r" and "b".
        if (QuantifierText.trim().length() >1)
        {
            String qts[]=explode(QuantifierText.trim(),"\n");
            
            gsm.setQtRexs(qts,qts.length);
        }        
        
        gsm.setEncodingAutoMode(true);
        gsm.setEOLAutoMode(true);

        gsm.set1stFile(F1); // mine --> yours
        gsm.set2ndFile(F2); // their --> promotion
        gsm.setParentFile(ParentFile); // parent
        
        // A result path of one character or less clears the result file by passing null.
        if ( ResultFile.length() > 1 )
        {
            gsm.setResultFile(ResultFile);
        }
        else
            gsm.setResultFile(null);
                
        try {
            // Cleared before start() so a poll made right after launch reports "still running". If
            // start() throws, the flag is set back to true so waiting loops do not spin forever.
            sgec.bHasGuiffyExited=false;
            gsm.start();
            return true;
        }catch(Exception e) {
            sgec.bHasGuiffyExited=true; // on exception it didn't run.
        }
        catch(Error e) {
            sgec.bHasGuiffyExited=true; // on error it didn't run.
        }
        
        return false;
    }

    
    // GetMergeStatus returns the status reported by GuiffySureMerge.getStatus().
    // If the status is 0, the exit callback has not been reached and the Guiffy thread
    // has already terminated, 12 is returned instead.
    public static int GetMergeStatus()
    {
        // A zero status with the exit flag still unset and the thread already dead means the merge
        // stopped without reaching the exit callback. Returning 12 keeps this from looking like
        // success. The caller turns it into exit code -12.
        if ( sgec != null && sgec.bHasGuiffyExited==false && gsm.getStatus()==0 && IsGuiffyThreadTerminated() ) // if thread terminated
            return 12;
        
        return gsm.getStatus();        
    }
    
    /**
     * Returns the number of conflicts of the merge.
     * @return The number of attentions if the status is 0, otherwise -1.
     */
    public static int GetNumAutoMergeConflicts()
    {
        // -1 marks a non-zero status; a zero status returns the attention count.
        if ( gsm.getStatus() == 0 ) // no errors
            return gsm.getNumberofAttentions();
        
        return -1;
    }
    
    /**
     * @param argv the command line arguments
     */
    public static void main(String[] argv) {
        
        // Looks up the system properties through a defaults-backed Properties. When
        // seapineguiffy.debugoutput names a path longer than one character, stderr is appended to
        // that file.
        Properties  debugProperties = new Properties(System.getProperties());
        String      outputErrToFile = debugProperties.getProperty("seapineguiffy.debugoutput");
        
        if ( outputErrToFile != null && outputErrToFile.length() > 1 )
        {
            try {
                
                File outFile = new File(outputErrToFile);

                if ( !outFile.exists() )
                    outFile.createNewFile();
                
                PrintStream errPrintStream = new PrintStream(new FileOutputStream(outFile,true));
                System.setErr(errPrintStream);

            }
            catch(Throwable ex) {
                // Written to the stderr that was active when the failure happened.
                System.err.println("Error overriding stderr to file.");
                ex.printStackTrace(System.err);
            }
        }        

        gsm = new GuiffySureMerge();
        
        // Set the exit callback
        sgec = new SeapineGuiffyExitCatch();

        // Starts as true so HasGuiffyExited reports "exited" before any launch.
        // Launch3WayAutoMerge clears it just before start().
        sgec.bHasGuiffyExited = true;
        sgec.bDidGuiffySaveMerge = false;
        
        gsm.setGuiffyExit(sgec);

        DoJavaGarbageCollection();        
    }
    

    /**
     * After this, gsm and sgec are null and main() must run again before any other call.
     */
    public static void UnloadGuiffySureMerge()
    {
        gsm.setGuiffyExit(null);
        gsm=null;
        sgec=null;
        DoJavaGarbageCollection();        
    }

    /**
     * <p>SetOEMLicensing sets the license key for Guiffy used by the program.</p>
     * @param seed Represents the seed value of the key.
     * @param hash Represents the key as a hash value.
     * @param hz Represents the other value in the key as a hash value.
     * @param AgreementName Represents the agreement name.
     * @param CompanyName Represents the company name.
     * @param LicenseCount Represents the license count.
     * @return Returns true if the license key was set without exceptions.
     */
    public static boolean SetOEMLicensing(int seed,int hash,int hz,String AgreementName,String CompanyName,int LicenseCount)
    {
        final Date   lastReleaseDate	= new Date();
        
        String AGreement=AgreementName;
        String company=CompanyName;
        
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(out);
            // The key is this exact sequence of serialized objects: three ints, the current date,
            // two strings and the count. Changing the order or the types changes the bytes handed
            // to setOEMLicenseKey.
            oos.writeObject(new Integer(seed));
            oos.writeObject(new Integer(hash));
            oos.writeObject(new Integer(hz));
            oos.writeObject(lastReleaseDate);
            oos.writeObject(AGreement);
            oos.writeObject(company);
            oos.writeObject(new Integer(LicenseCount));
            oos.flush();
        
            byte buf[] = out.toByteArray();
            ByteArrayInputStream in = new ByteArrayInputStream(buf);
        
            gsm.setOEMLicenseKey(in);
            
            oos.close();
            
            return true;
        }
        catch(Exception ex) {        
        }
        catch(Error e) {            
        }
        
        return false;
    }
    
    /**
     * Requests a Java garbage collection.
     */
    public static void DoJavaGarbageCollection()
    {
        System.gc();
    }    

    /**
     * Takes a string and breaks it up 
     * @param Explodeable The string you wish to break onto the strings array using a substring as a marker to split them up (delimiter).
     * @param delimeter The substring which splits and breaks the string into the array.
     * @return Returns an array of strings which are broken into parts via the delimeter.
     */
    public static String[] explode(String Explodeable, String delimeter) 
    // Function : explode 
    // Arguments: String->The string you want to separate, String->the delimiter you're using (, or | or /, etc)
    // Returns  : An array of Strings, arranged in the order they were found within the main string
    { 
        int iOccurances = 0; 
        int iIndexOfDelimiter = 0; 
        int iIndexOfDelimiterIndex = 0; 
        int iCounter = 0; 

        int strlen = Explodeable.length();

        // Null or empty delimiters return the input unsplit. The input itself must not be null,
        // because its length is read first.
        if ( delimeter == null )
            return new String[] {Explodeable};

        int dellen = delimeter.length();
        
        if ( dellen == 0 )
            return new String[] {Explodeable};
        
        //Figure out how large the output array needs to be 
        while ((iIndexOfDelimiter = Explodeable.indexOf(delimeter,iIndexOfDelimiterIndex)) != -1) 
        { 
                iOccurances += 1; 
                // The search resumes after the whole delimiter, so matches never overlap. For
                // example, "aaa" split on "aa" gives "" and "a".
                iIndexOfDelimiterIndex = iIndexOfDelimiter + dellen; 
        } 
        // There is always one more piece than there are delimiters. "a,,b" gives three pieces and
        // "" gives one empty piece.
        iOccurances += 1; 

        //Create the output array 
        String[] saOutput = new String[iOccurances]; 

        //Split the string up 
        iIndexOfDelimiterIndex = 0; 
        iIndexOfDelimiter = 0; 
        iCounter = 0; 
        while ((iIndexOfDelimiter = Explodeable.indexOf(delimeter,iIndexOfDelimiterIndex)) != -1) 
        { 
            saOutput[iCounter] = Explodeable.substring(iIndexOfDelimiterIndex, iIndexOfDelimiter); 
            iIndexOfDelimiterIndex = iIndexOfDelimiter + dellen; 
            iCounter += 1; 
        }
        // The text after the last delimiter, which may be empty. "a," gives "a" and "".
        saOutput[iCounter]=Explodeable.substring(iIndexOfDelimiterIndex, strlen);

        return saOutput; 
    } 
    
};
