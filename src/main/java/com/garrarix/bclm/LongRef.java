package com.garrarix.bclm;

/**
 * Carries a long that a BclmAppl call hands back. The native side fills value.
 */
public class LongRef
{
    public long value;

    /**
     * @param value initial value
     */
    public LongRef(long value)
    {
        this.value = value;
    } // end of method LongRef

    /**
     * @return the value carried
     */
    public long getValue()
    {
        return(value);
    } // end of method getValue

} // end of class LongRef
