/*
 * Wraps one interpretation code; the no-argument constructor leaves it null for setter filling,
 * the other sets it at once.
 */
package edu.duke.mc.cfm.dci.infobutton;

import edu.duke.mc.cfm.dci.infobutton.schemas.kb.Code;

/**
 * The interpretation code of a severity observation.
 */
public class SeverityObservation
{
    private Code code;

    public SeverityObservation()
    {
    }

    public SeverityObservation(Code code)
    {
        this.code = code;
    }

    public Code getCode()
    {
        return code;
    }

    public void setCode(Code code)
    {
        this.code = code;
    }
}
