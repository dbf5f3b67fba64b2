package edu.duke.mc.cfm.dci.infobutton;

import edu.duke.mc.cfm.dci.infobutton.schemas.kb.Code;

/**
 * The task in whose context the request is made.
 */
public class TaskContext
{
    /**
     * Null until set; nothing here checks it.
     */
    private Code code;

    public Code getCode()
    {
        return code;
    }

    public void setCode(Code code)
    {
        this.code = code;
    }
}
