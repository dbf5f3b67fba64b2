package edu.duke.mc.cfm.dci.infobutton;

/**
 * An instance identifier: the root of an HL7 II.
 */
public class IDLite
{
    /**
     * Marshalled as a root element; the request log test looks for "<root>" followed by the
     * organization id.
     */
    private String root;

    public String getRoot()
    {
        return root;
    }

    public void setRoot(String root)
    {
        this.root = root;
    }
}
