package com.garrarix.bclm;

/**
 * Carries a string that a BclmAppl call hands back. The native side fills value.
 */
public class StringRef
{
    public String value;

    /**
     * @param value initial value
     */
    public StringRef(String value)
    {
        this.value = value;
    } // end of method StringRef

    /**
     * @return the string carried
     */
    public String getValue()
    {
        return(value);
    } // end of method getValue

} // end of class StringRef
