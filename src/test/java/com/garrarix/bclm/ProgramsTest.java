package com.garrarix.bclm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import org.junit.Test;

/**
 * Runs the programs as their users do, each in its own JVM since they call System.exit. BAANHOME
 * comes from the build and points at the folder whose shlib holds the stand-in library.
 */
public class ProgramsTest
{
    private int exitCode;

    /**
     * Runs mainClass with args in a new JVM and returns what it printed.
     */
    private String run(String mainClass, String... args) throws Exception
    {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String[] cmd = new String[args.length + 4];
        cmd[0] = java;
        cmd[1] = "-cp";
        cmd[2] = "target" + File.separator + "classes";
        cmd[3] = mainClass;
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        exitCode = process.waitFor();
        return(output);
    } // end of method run

    @Test
    public void versionPrintsAndHelpExitsOne() throws Exception
    {
        String output = run("bclmVersion", "-x");
        assertEquals(0, exitCode);
        assertTrue(output, output.contains("Unknown option: -x"));
        assertTrue(output, output.contains("BCLM version: 2.5.1.4"));
        output = run("bclmVersion", "-h");
        assertEquals(1, exitCode);
        assertTrue(output, output.contains("Usage:"));
    } // end of method versionPrintsAndHelpExitsOne

    @Test
    public void applTestEndsAtRefusedRequest() throws Exception
    {
        String output = run("bclmApplTest", "-l", "1", "-s", "1");
        assertEquals(output, 1, exitCode);
        assertTrue(output, output.contains("BclmInit returns: 0 (OK)"));
        assertTrue(output, output.contains("BclmAppl.BclmRequestLicense(6072, ")); // debug trace
        assertTrue(output, output.contains("BclmRequestLicense returns: 2 (license refused"));
        assertTrue(output, output.contains("\tconfirmTime: 1"));
        assertTrue(output, output.endsWith("Bailing out\n"));
    } // end of method applTestEndsAtRefusedRequest

    @Test
    public void applTestMissingValue() throws Exception
    {
        String output = run("bclmApplTest", "-s");
        assertEquals(1, exitCode);
        assertEquals("Missing value for argument -sleep\n", output);
    } // end of method applTestMissingValue

    @Test
    public void getShLibReportsEachLibrary() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try
        {
            BclmGetShLib.main(new String[] { "-v", "-m", "9" });
        }
        finally
        {
            System.setOut(out);
        }
        String output = buffer.toString();
        assertTrue(output, output.contains("BclmMgmt not found (UnsatisfiedLinkError)"));
        assertTrue(output, output.contains("BclmImpl64.so loaded by looking at BAANHOME location"));
        assertTrue(output, output.endsWith("\nReady\n"));
    } // end of method getShLibReportsEachLibrary

    @Test(expected = UnsatisfiedLinkError.class)
    public void getShLibThrowsWhenNowhere()
    {
        BclmGetShLib.getShLib("com_garrarix_bclm", "Nowhere");
    } // end of method getShLibThrowsWhenNowhere

} // end of class ProgramsTest
