package com.garrarix.bclm;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Loads a native shared library. It tries the JVM library path first, then BAANHOME/shlib, then a
 * fixed default directory, then a shlib directory next to the classpath jar. If all fail it throws
 * UnsatisfiedLinkError.
 */
public class BclmGetShLib
{
    private static boolean     DEBUG              = false;
    /**
     * Set only by main. While null, getShLib queries BAANHOME through a shell on every call.
     */
    private static String      sBaanHome;


    private static void logMesg(String sTxt)
    //
    // sTxt - Message to be log
    {
    	if (DEBUG)
    	   System.out.println(sTxt);
    }

    private static void excpMesg(String sFunc,
    		                     String sArg,
    		                     Exception exc)
    //
    // sFunc - Function in which exception occurred
    // sArg  - String to be included in the message
    // exc   - Exception encountered
    {

    	if (DEBUG)
    	{
    		System.out.println("Exception in function " + sFunc +
    				" ( \"" + sArg + "\" )");
    		exc.printStackTrace();
    	}
    } // end of method excpMesg

    /**
     * -1 only when File.exists throws, for example a SecurityException.
     */
    private static int fileExists(String sFilePath)
    //
    // sFilePath - name of file to look for
    // RETURNS 1 - file exists
    //         0 - file does not exists
    //        -1 - error accessing file
    {
    	int iRes = 0;
    	try {
		File file = new File(sFilePath);
		if (file.exists())
		    iRes = 1;
	} catch (Exception e) {
		iRes = -1;
		System.out.println("Exception while accessing file " + sFilePath);
		e.printStackTrace();
	}

	return(iRes);
    } // end of method fileExists

    /**
     * Example: the entry "/opt/x/java/com_garrarix_bclm.jar" gives "/opt/x/shlib/" + pre + className +
     * ext. Entries that fail are skipped, and "" is returned when none yields an existing library.
     */
    private static String getPath(String pre,
    		                      String className,
    		                      String ext)
    //
    // pre       - Prefix of shared lib (lib on UNIX, nothing on Win)
    // className - Name of the shared lib
    // ext       - Extension of the shared lib
    // RETURNS String with path and name of shared lib
    {
    	String fileSeparator = System.getProperty("file.separator");
        logMesg("Entered getPath");
        StringTokenizer paths = new StringTokenizer(
                          System.getProperty("java.class.path"),
                          System.getProperty("path.separator"));

  	    while (paths.hasMoreTokens())
  	    {
	  	    String path = paths.nextToken();
	  	    logMesg("Checking path: " + path);
	        // look for the bclm jar in the classpath
  	    	if (path.endsWith("java" + fileSeparator + "com_garrarix_bclm.jar"))
  	        {
  	    		logMesg("Found path: " + path);
  	    		int iFileStatus = fileExists(path);
  	    		if (iFileStatus > 0)
  	    		{
                 // replace the jar location by the shared lib location
  	    		 path = path.substring(0,
  	    				               path.lastIndexOf("java" + fileSeparator + "com_garrarix_bclm.jar"));
                 path = makeLibName(path,
                		            pre,
                		            className,
                		            ext);

                 iFileStatus = fileExists(path);
  	    		 if (iFileStatus > 0)
  	    		 {
                  logMesg("Got " + path);
                  return(path);
  	    		 }
  	    		}
  	    		// Only the missing case is logged. After the second check, iFileStatus refers to
  	    		// the library path, not the jar.
  	    		if (iFileStatus == 0)
  	    			logMesg("File " + path + " does not exists");
  	        }

  	    }

  	    logMesg("Leaving getPath with empty path");
            return "";
    } // end of method getPath

    private static String getEnvVar(String envVar)
	//
	// envVar - Name of environment variable
	// RETURNS String with the value of the environment variable
    {
        String fileSeparator = System.getProperty("file.separator");
        String osName   = System.getProperty("os.name");
        InputStream in           = null;
        byte cmdOut[]            = new byte[4096];
        int  bytesRead           = 0;
        String cmdString[];
        String output = "";

        if (fileSeparator.equals("\\"))
        cmdString = new String[] { "cmd", "/c", "echo %" + envVar + "%"};
        else {
           if (osName.equals("OS/400"))
           {
              cmdString = new String[] { "qsh", "-c", "echo ${" + envVar + "}"};
              String sJava = System.getProperty("java.version");
              sJava = sJava.substring(0, 3);
              // Compares the first three characters as strings. For example, "1.1.8" gives "1.1",
              // which is <= "1.2", so the echo is quoted.
              if (sJava.compareTo("1.2") <= 0)
            	  cmdString = new String[] { "qsh", "-c", "'echo ${" + envVar + "}'"};

           }
           else
        	  cmdString = new String[] { "sh", "-c", "echo ${" + envVar + "}"};
        }

        try
        {
        	Process process = Runtime.getRuntime().exec(cmdString);
    		// Only the first read of up to 4096 bytes is kept.
    		process.waitFor();
    		in = process.getInputStream();
 		    do
		    {
		       bytesRead = in.read (cmdOut);
		       if (bytesRead != -1)
		       {
		          // only the first chunk of output is used
		          if (osName.equals("OS/400"))
		             output = new String (cmdOut, "Cp500");
		          else
		             output = new String (cmdOut);
		          break;
		       }
	        } while (bytesRead != -1);
        }
        catch (Exception e)
        {
        	excpMesg("getEnvVar", envVar, e);
        }
        finally
        {
           try
           {
              if (in != null)
                 in.close();
           } catch (Exception e2) {
        	     logMesg ("Exception after file : " + e2);
           }
        }

        // trim strips the newline and the zero bytes left in the unused part of the buffer. On any
        // exception the result is "", never null.
        return(output.trim());

    } // end of method getEnvVar

    private static boolean doLoad(String sName, String sText)
    //
    // sName       - filename to be loaded
    // sText       - text with which method is called for
    //               info purposes
    // RETURNS     - true if  load succeeded
    {
    	boolean bVal = false;
    	try
    	{
    		// System.load requires an absolute file name, unlike loadLibrary.
    		System.load(sName);
    		logMesg("Shared library " + sName +
    			   " loaded " + sText);
    		bVal = true;
    	}
    	catch (UnsatisfiedLinkError me)
    	{
    		logMesg("Shared library " + sName +
			               " NOT found " + sText);
    	}
    	catch (Exception exc)
    	{
    		excpMesg("System.load", sName, exc);
    	}

    	return(bVal);
    } // end of method doLoad

    private static String makeLibName(
    		String sName,
    		String pre,
    		String libName,
    		String ext)
    //
    // sName - basic part of filename to be load
    // pre   - prefix of filename
    // ext   - extension of filename
    // RETURNS filename with extension
    {
        String fileSeparator = System.getProperty("file.separator");
        // check last character of sName
        if (sName.length() > 0 && !sName.endsWith(fileSeparator))
            sName += fileSeparator;

        // which shared lib
        sName += "shlib" + fileSeparator + pre + libName + ext;

        return(sName);
    } // end of method makeLibName

    public static void getShLib(String jarBase, String className) throws UnsatisfiedLinkError
    {
	String sName;
	String osName = System.getProperty("os.name");
	String pre    = "lib";
	// For example, "com_garrarix_bclm" and "BclmImpl" give "com_garrarix_bclm_BclmImpl".
	String libName = jarBase + "_" + className;
	String sLibName = libName;
	String defaultPathName = "/usr/baan/shared/shlib/";
	String ext    = ".so";

	if (osName.equals("OS/400"))
	{
	    // Only the loadLibrary step uses this name. For example, "com_garrarix_bclm" and "BclmImpl"
	    // give "LIBCOM_MPL". jarBase needs at least 4 characters and className at least 3, or
	    // substring throws.
	    sLibName = "LIB" +
		 jarBase.toUpperCase().substring(0, 4) +
		className.toUpperCase().substring(className.length() - 3,
    		                                  className.length());
	    ext = "";
	}
	else if (osName.startsWith("Windows"))
	{
	    defaultPathName = "C:\\Program Files\\Baan\\shared\\shlib\\";
	    pre = "";
	    ext = ".dll";
	}
	else if (osName.equals("HP-UX"))
	{
	    String osArch = System.getProperty("os.arch");
	    // IA64 keeps ".so". Other HP-UX architectures get ".sl".
	    if (!osArch.startsWith("IA64"))
		ext = ".sl";
	}
	else if (osName.equals("AIX"))
	{
	    ext = ".a";
	}

	try
	{
		// loadLibrary adds the platform prefix and extension itself, so the bare name is passed.
		System.loadLibrary(sLibName);
		logMesg("Shared library " + libName + " loaded by using (environment)" +
				" search path");
		return;
	}
	catch (UnsatisfiedLinkError me)
	{
		logMesg("Shared library " + libName + " NOT found by using (environment)" +
		               " search path");
	}
	catch (Exception exc)
	{
		excpMesg("System.loadLibrary", libName, exc);
	}

	String baanHomePath = sBaanHome;
	if (baanHomePath == null)
		baanHomePath = getEnvVar("BAANHOME");

	// getEnvVar never returns null, so an unset variable arrives as "".
	if (baanHomePath.equals(""))
        logMesg("BAANHOME environment variable not set");
	else {
	    sName = makeLibName(baanHomePath, pre, libName, ext);

	    if (doLoad(sName, "by looking at BAANHOME location")) return;
	}

	// The default directory already ends in shlib, so the name is appended directly without
	// makeLibName.
	if (doLoad(defaultPathName + pre + libName + ext,
			"by looking at default location")) return;

	sName = getPath(pre, libName, ext);
	if (!sName.equals(""))
		if (doLoad(sName,
		"by searching relative to classpath")) return;

    // Bailing out
    throw new UnsatisfiedLinkError();
    } // end of method getShLib

    /**
     * On a JVM reporting a 64-bit data model, "64" is appended to the class name. If the property
     * is absent, no suffix is added. Load errors are caught so the remaining tests still run.
     */
    private static void loadTest(String sLib, String sVers, boolean b64)
    {
    	try
    	{
    		if (b64)
    		{
    		    String sModel = null;
    	    	try
    	    	{
    	    		sModel = System.getProperty("sun.arch.data.model");
    	    	}
    	    	catch (Exception e)
    	    	{
    	    		System.out.println("Warning: " + e +
    	    				" reported while reading property \"sun.arch.data.model\"");
    	    	}

    	    	if ((sModel != null) && sModel.equals("64"))
    	    		sLib += "64";
    		}

    		System.out.println("\nLoading " + sLib + " " + sVers);
    		getShLib("com_garrarix_bclm", sLib);
    	}
    	catch (UnsatisfiedLinkError me)
    	{
    			System.out.println(sLib + " not found (UnsatisfiedLinkError)");
    	}
    	catch (Exception exc)
    	{
    			excpMesg("getShLib", sLib, exc);
    	}
    } // end of method loadTest

    public static void main(String[] argv)
    {
        DEBUG = false;
        // Bit mask of libraries to test: 1 BclmMgmt, 2 BclmAppl, 4 LicenseManager, 8 BclmImpl. The
        // default 8 tests only BclmImpl, and "-m 15" tests all four.
        int iMode = 8;
        boolean bProperties = false;

        for (int i = 0; i < argv.length; i++)
        {
            if (argv[i].equals("-v") || argv[i].equals("-verbose"))
                DEBUG = true;
            else if (argv[i].equals("-m") || argv[i].equals("-mode"))
            {
                i++;
                if (i < argv.length)
                   iMode = Integer.parseInt(argv[i]);
                else
                   System.out.println("com/garrarix/bclm/BclmGetShLib: " +
                                   "value for option \"-m\" missing");
            }
            else if (argv[i].equals("-p") || argv[i].equals("-properties"))
            {
                bProperties = true;
            }
            else
            {
                System.out.println("com/garrarix/bclm/BclmGetShLib" +
                                " [-verbose]" +
                                " [-mode <nbr>]" +
                                " [-p]");
                System.exit(1);
            }
        }

        // Caches BAANHOME so each loadTest skips the shell call. An empty value means it is unset.
        sBaanHome = getEnvVar("BAANHOME");
        
        System.out.println ("Testing: BAANHOME = " + sBaanHome);

        if ((iMode & 1) != 0) loadTest("BclmMgmt", "(BCLM 1.x)", false);
        if ((iMode & 2) != 0) loadTest("BclmAppl", "(BCLM 1.x)", false);
        if ((iMode & 4) != 0) loadTest("LicenseManager", "(BCLM 1.x)", false);
	if ((iMode & 8) != 0) loadTest("BclmImpl", "(BCLM 2.*)", true);


        if (bProperties)
        {
          Properties props = System.getProperties();
          String sKey;

          Enumeration keys = props.keys();
          while ( keys.hasMoreElements() )
          {
             sKey = (String) keys.nextElement();
             System.out.println( sKey + " = " +
                    System.getProperty(sKey));
          }
        }
        System.out.println("\nReady");
    } // end of method main

} // end of class BclmGetShLib
