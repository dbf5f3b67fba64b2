/*
 * Holds the holder of a request as a mutable bean: a name, certificate text, and instance
 * identifiers for the authorized person and the represented organization. KnowledgeRequest hands
 * this same object out through getHolder and into the HL7 notification, so a change made to it
 * before marshalling shows in the XML.
 */
package edu.duke.mc.cfm.dci.infobutton;

/**
 * The holder of the request: the assigned entity, the authorized person and the represented organization.
 */
public class Holder
{
    private String name;
    private String certificateText;
    private IDLite assignedAuthorizedPerson;
    /**
     * The test sends representedOrganization.id.root and expects that value both as the log row's
     * ORGANIZATION_ID and as a root element in the logged XML.
     */
    private IDLite representedOrganization;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getCertificateText()
    {
        return certificateText;
    }

    public void setCertificateText(String certificateText)
    {
        this.certificateText = certificateText;
    }

    public IDLite getAssignedAuthorizedPerson()
    {
        return assignedAuthorizedPerson;
    }

    public void setAssignedAuthorizedPerson(IDLite assignedAuthorizedPerson)
    {
        this.assignedAuthorizedPerson = assignedAuthorizedPerson;
    }

    public IDLite getRepresentedOrganization()
    {
        return representedOrganization;
    }

    public void setRepresentedOrganization(IDLite representedOrganization)
    {
        this.representedOrganization = representedOrganization;
    }
}
