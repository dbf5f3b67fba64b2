/*
 * Holds the concept a request is about as a coded value, plus a severity observation that may stay
 * null. The test sends mainSearchCriteria.v.dn and finds that value logged as a displayName
 * element.
 */
package edu.duke.mc.cfm.dci.infobutton;

import edu.duke.mc.cfm.dci.infobutton.schemas.kb.Code;

/**
 * The concept of interest and its severity observation.
 */
public class MainSearchCriteria
{
    private Code code;
    private SeverityObservation severityObservation;

    public Code getCode()
    {
        return code;
    }

    public void setCode(Code code)
    {
        this.code = code;
    }

    public SeverityObservation getSeverityObservation()
    {
        return severityObservation;
    }

    public void setSeverityObservation(SeverityObservation severityObservation)
    {
        this.severityObservation = severityObservation;
    }
}
