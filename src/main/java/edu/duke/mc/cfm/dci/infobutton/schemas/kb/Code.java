/*
 * Holds one coded value as four strings, each null until set. CodeUtility.getCode(kind) fills the
 * code, system and system name from a CodeConstants kind and leaves the display name null. For
 * kinds with no code, such as GENDER, the code stays null too.
 */
package edu.duke.mc.cfm.dci.infobutton.schemas.kb;

/**
 * A coded value: code, code system, code system name and display name.
 */
public class Code
{
    private String code;
    private String codeSystem;
    private String codeSystemName;
    private String displayName;

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getCodeSystem()
    {
        return codeSystem;
    }

    public void setCodeSystem(String codeSystem)
    {
        this.codeSystem = codeSystem;
    }

    public String getCodeSystemName()
    {
        return codeSystemName;
    }

    public void setCodeSystemName(String codeSystemName)
    {
        this.codeSystemName = codeSystemName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
}
