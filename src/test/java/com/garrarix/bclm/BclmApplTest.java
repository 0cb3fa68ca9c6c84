package com.garrarix.bclm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * The BclmAppl calls that bclmApplTest does not reach, against the stand-in library.
 */
public class BclmApplTest
{
    private final BclmAppl bclmAppl = new BclmAppl();

    @Test
    public void serverIdKeptPerIndex()
    {
        LongRef id = new LongRef(7);
        assertEquals(0, bclmAppl.BclmSetServerId(34, 123456));
        assertEquals(0, bclmAppl.BclmGetServerId(34, id));
        assertEquals(123456, id.value);
        id.value = 7;
        assertNotEquals(0, bclmAppl.BclmGetServerId(33, id));
        assertNotEquals(0, bclmAppl.BclmSetServerId(-1, 1));
        assertEquals(7, id.value);
    } // end of method serverIdKeptPerIndex

    @Test
    public void initWithoutNameGivesErrorText()
    {
        StringRef text = new StringRef("");
        int retVal = bclmAppl.BclmInit("", text);
        assertNotEquals(0, retVal);
        assertEquals(bclmAppl.BclmError2String(retVal), text.getValue());
    } // end of method initWithoutNameGivesErrorText

    @Test
    public void confirmAndReleaseRefused()
    {
        LongRef daysLeft = new LongRef(3);
        assertNotEquals(0, bclmAppl.BclmConfirmLicense("1", daysLeft));
        assertNotEquals(0, bclmAppl.BclmReleaseLicense("1"));
        assertEquals(3, daysLeft.getValue());
    } // end of method confirmAndReleaseRefused

} // end of class BclmApplTest
