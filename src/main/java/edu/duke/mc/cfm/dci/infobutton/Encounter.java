/*
 * Holds an encounter's type code and the identifier of its service delivery location as a mutable
 * bean; KnowledgeRequest keeps one and passes the same reference into the HL7 notification that
 * JAXB marshals.
 */
package edu.duke.mc.cfm.dci.infobutton;

import edu.duke.mc.cfm.dci.infobutton.schemas.kb.Code;

/**
 * The encounter: its type code and service delivery location.
 */
public class Encounter
{
    private Code code;
    private IDLite serviceDeliveryLocation;

    public Code getCode()
    {
        return code;
    }

    public void setCode(Code code)
    {
        this.code = code;
    }

    public IDLite getServiceDeliveryLocation()
    {
        return serviceDeliveryLocation;
    }

    public void setServiceDeliveryLocation(IDLite serviceDeliveryLocation)
    {
        this.serviceDeliveryLocation = serviceDeliveryLocation;
    }
}
