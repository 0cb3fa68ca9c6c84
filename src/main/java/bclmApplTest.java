/*
 * Exercises the license client from start to end. It reads options for loop count, sleep seconds
 * and product id. It then initialises BclmAppl, requests a license, confirms it from a background
 * thread, releases it, and sets and reads server ids. Each result is printed with its error text,
 * and a nonzero result from init, request or any confirm ends the process with status 1. The main
 * and confirm threads share the static loops, sleep, licenseId and bclmAppl fields, so the license
 * id must be stored before the thread starts.
 */
import com.garrarix.bclm.BclmAppl;
import com.garrarix.bclm.LongRef;
import com.garrarix.bclm.StringRef;

import java.net.InetAddress;

public class bclmApplTest
{
    /**
     * Number of confirm cycles, counted down to zero by the confirm thread.
     */
    static int loops  = 3;
    /**
     * Seconds between confirm cycles, also used to size the main thread's wait.
     */
    static int sleep = 3;
    /**
     * License id read by the confirm thread, set only after a successful license request.
     */
    static String   licenseId = "";
    static BclmAppl bclmAppl  = new BclmAppl();



    /****************************************************************************/
    public static void main(String argv[]) throws java.net.UnknownHostException
    {
        // determine hostname
        InetAddress inetAddress = InetAddress.getLocalHost();
        // Out-parameters filled by BclmRequestLicense; confirmTime is later reused as the
        // out-parameter of BclmGetServerId.
        LongRef confirmTime = new LongRef(1);
        LongRef userType    = new LongRef(2);
        LongRef daysLeft    = new LongRef(3);
        int i, retVal;
        // Shadows the static licenseId; BclmInit receives it, and on failure its value is printed
        // as the error text.
        StringRef licenseId = new StringRef("");
        long productId = 6072;

        // Options that take a value advance i past that value; unrecognised arguments are ignored.
        for (i = 0; i < argv.length; i++)
        {
            // Prefix matching routes any argument starting with "-s" to sleep, "-l" to loop and
            // "-p" to product, so these checks run before the help check.
            if (validArgValue(argv, i, "-sleep"))
                sleep = Integer.parseInt(argv[++i], 10);
            else if (validArgValue(argv, i, "-loop"))
                loops = Integer.parseInt(argv[++i], 10);
            else if (validArgValue(argv, i, "-product"))
                productId = Integer.parseInt(argv[++i], 10);
            else if (argv[i].equals("-h") || argv[i].equals("-help"))
            {
                System.out.println("Usage: bclmApplTest [-l|-loop <nrLoops>]"+
                                " [-p|-product <productId>]" +
                                " [-help|-h]" +
                                " [-s|-sleep <seconds>]");
                System.exit(1);
            }
        }

        System.out.println ("\nBclmInit: ");
        retVal = bclmAppl.BclmInit("bclmApplTest", licenseId);
        System.out.println ("BclmInit returns: " + retVal + " ("
                + bclmAppl.BclmError2String(retVal) + ")");
        if (retVal != 0) {
            System.out.println ("\tError: " + licenseId.getValue());
            System.out.println ("Bailing out");
            System.exit (1);
        }

        System.out.println ("\nSetting debug variable");
        bclmAppl.setDebug (true);

        System.out.println ("\nBclmRequestLicense:");
        System.out.println ("\tproductId  : " + productId);
        System.out.println ("\tuserName   : " + System.getProperty ("user.name").toLowerCase());
        System.out.println ("\tdesktopName: " + inetAddress.getHostName());
        retVal = bclmAppl.BclmRequestLicense(productId,
                                     System.getProperty ("user.name").toLowerCase(),
                                     inetAddress.getHostName(),
                                     licenseId, confirmTime, userType, daysLeft);
        System.out.println ("BclmRequestLicense returns: " + retVal + " ("
                + bclmAppl.BclmError2String(retVal) + ")");
        System.out.println ("\tlicenseId  : " + licenseId.getValue());
        System.out.println ("\tconfirmTime: " + confirmTime.getValue());
        System.out.println ("\tuserType   : " + userType.getValue());
        System.out.println ("\tdaysLeft   : " + daysLeft.getValue());

        // On success the id is copied to the static field so the confirm thread, started next, can
        // read it.
        if (retVal != 0) {
            System.out.println ("Bailing out");
            System.exit (1);
        }
        else
            bclmApplTest.licenseId = licenseId.getValue();

        Thread confirmLoop = new Thread()
        {
            public void run()
            {
                int retVal = 0;
                LongRef daysLeft = new LongRef(1);

                // Each cycle waits first and then confirms, so loops 3 gives three confirms.
                while (loops > 0)
                {
                    try
                    {
                        // Waits sleep*999 ms, e.g. 2997 ms for sleep 3; an interrupt ends the
                        // thread without a further confirm.
                        Thread.sleep(sleep * 999);
                    }
                    catch(InterruptedException e) { return; }

                    System.out.println("\nBclmConfirmLicense: ");
                    retVal = bclmAppl.BclmConfirmLicense(bclmApplTest.licenseId, daysLeft);
                    System.out.println ("BclmConfirmLicense returns: " + retVal + " ("
                            + bclmAppl.BclmError2String(retVal) + ")");
                    System.out.println ("\tdaysLeft   : " + daysLeft.getValue());
                    if (retVal != 0) {
                        System.out.println ("Bailing out");
                        System.exit (1);
                    }

                    loops--;
                }
            }
        };
        confirmLoop.start();

        // With the defaults sleep 3 and loops 3 this waits 12000 ms, one period longer than the
        // three confirm cycles; loops is read here while the confirm thread may already be
        // counting it down.
        try
        {
            // sleep long enough to let all loops finish
            Thread.sleep(sleep * (loops + 1) * 1000);
        }
        catch(InterruptedException e) {}

        // Stops the confirm thread if it is still running, and waits for it to end, so it cannot
        // confirm after the license is released.
        confirmLoop.interrupt();
        try
        {
            confirmLoop.join();
        }
        catch(InterruptedException e) {}

        System.out.println("\nBclmReleaseLicense: ");
        retVal = bclmAppl.BclmReleaseLicense(licenseId.getValue());
        System.out.println ("BclmReleaseLicense returns: " + retVal + " ("
                + bclmAppl.BclmError2String(retVal) + ")");

        // From here on, return codes are only printed; a failure does not stop the run.
        System.out.println("\nBclmSetServerId: ");
        retVal = bclmAppl.BclmSetServerId (0, 290334);
        System.out.println ("BclmSetServerId returns: " + retVal + " ("
                + bclmAppl.BclmError2String(retVal) + ")");

        System.out.println("\nBclmSetServerId: ");
        retVal = bclmAppl.BclmSetServerId (34, 123456);
        System.out.println ("BclmSetServerId returns: " + retVal + " ("
                + bclmAppl.BclmError2String(retVal) + ")");

        System.out.println("\nBclmGetServerId: ");
        // confirmTime now serves as the server id out-parameter, and its value field is read
        // directly.
        retVal = bclmAppl.BclmGetServerId (34, confirmTime);
        System.out.println ("BclmGetServerId returns: " + retVal + " ("
                + bclmAppl.BclmError2String(retVal) + "), longRef contains "
                + confirmTime.value);
    }


    /****************************************************************************/
    /**
     * Checks if sKey is an argument from command line and if this argument
     * has a corresponding value.
     *
     * @param sArr String array of command line arguments
     * @param iInx integer index where to look in command line arguments
     * @param key search key in command line arguments
     * @return boolean - true if argument found else false
     */
    /*****************************************************************************/
    public static boolean validArgValue(String sArr[], int iInx, String key) {
       boolean bVal = false;

       // An index outside the array ends the process with status 1.
       if (iInx < 0 || iInx >= sArr.length)
       {
            System.out.println("Internal error while parsing argument " +
                    key);
            System.exit(1);
       }
       // Matches the full key or any argument sharing its first two characters, e.g. key "-sleep"
       // matches "-s" and "-sec".
       if ((sArr[iInx].equals(key) ||
            (sArr[iInx].startsWith(key.substring(0,2)))))
       {
            // A matching option given as the last argument has no value, so the process exits with
            // status 1.
            if (iInx + 1 >= sArr.length)
            {
                 System.out.println("Missing value for argument " +
                         key);
                 System.exit(1);
            }
            bVal = true;
       }

       return(bVal);
    } // end of method validArgValue

} // end of class bclmApplTest
