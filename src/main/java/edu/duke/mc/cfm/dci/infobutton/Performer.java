/*
 * Holds three codes for whoever performs the task: provider or patient, healthcare discipline, and
 * language. InformationRecipient extends this class and adds nothing, so both roles carry exactly
 * these fields. The PROVIDER and PATIENT kinds in CodeConstants preset RoleClass codes PROV and
 * PAT.
 */
package edu.duke.mc.cfm.dci.infobutton;

import edu.duke.mc.cfm.dci.infobutton.schemas.kb.Code;

/**
 * The person who performs the task: provider or patient, discipline and language.
 */
public class Performer
{
    private Code providerOrPatient;
    private Code healthCareProvider;
    private Code language;

    public Code getProviderOrPatient()
    {
        return providerOrPatient;
    }

    public void setProviderOrPatient(Code providerOrPatient)
    {
        this.providerOrPatient = providerOrPatient;
    }

    public Code getHealthCareProvider()
    {
        return healthCareProvider;
    }

    public void setHealthCareProvider(Code healthCareProvider)
    {
        this.healthCareProvider = healthCareProvider;
    }

    public Code getLanguage()
    {
        return language;
    }

    public void setLanguage(Code language)
    {
        this.language = language;
    }
}
