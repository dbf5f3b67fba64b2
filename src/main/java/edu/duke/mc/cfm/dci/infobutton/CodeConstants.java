package edu.duke.mc.cfm.dci.infobutton;

/**
 * The kinds of code that CodeUtility presets, each with its HL7 code system and, for the role
 * classes, its code.
 */
public enum CodeConstants
{
    GENDER(null, "2.16.840.1.113883.5.1", "AdministrativeGender"),
    AGEGROUP(null, "2.16.840.1.113883.6.177", "MeSH"),
    TASKCONTEXT(null, "2.16.840.1.113883.5.4", "ActCode"),
    /**
     * TASKCONTEXT and ENCOUNTER share code system and name; only the constant tells them apart.
     */
    ENCOUNTER(null, "2.16.840.1.113883.5.4", "ActCode"),
    LANGUAGE(null, "1.0.639.1", "ISO 639-1"),
    PROVIDER("PROV", "2.16.840.1.113883.5.110", "RoleClass"),
    PATIENT("PAT", "2.16.840.1.113883.5.110", "RoleClass");

    /**
     * Null for every kind but PROVIDER and PATIENT.
     */
    final String code;
    final String codeSystem;
    final String codeSystemName;

    CodeConstants(String code, String codeSystem, String codeSystemName)
    {
        this.code = code;
        this.codeSystem = codeSystem;
        this.codeSystemName = codeSystemName;
    }
}
