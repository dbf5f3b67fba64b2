package edu.duke.mc.cfm.dci.infobutton;

import edu.duke.mc.cfm.dci.infobutton.schemas.kb.Code;

/**
 * Makes the codes that a knowledge request is built from.
 */
public final class CodeUtility
{
    /**
     * Only static factories; never instantiated.
     */
    private CodeUtility()
    {
    }

    /**
     * @return a new blank code
     */
    public static Code getCode()
    {
        return new Code();
    }

    /**
     * @param kind - the kind of code
     * @return a new code preset with the code system and, where the kind has one, the code of that kind
     */
    public static Code getCode(CodeConstants kind)
    {
        // Each call returns a new Code, so a caller can set the code and display name without
        // touching codes made for other requests.
        final Code code = new Code();
        code.setCode(kind.code);
        code.setCodeSystem(kind.codeSystem);
        code.setCodeSystemName(kind.codeSystemName);
        return code;
    }
}
