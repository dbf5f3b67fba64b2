package edu.duke.mc.cfm.dci.infobutton;

/**
 * The patient context of a knowledge request.
 */
public class PatientContext
{
    /**
     * Null until set.
     */
    private Patient patient;

    public Patient getPatient()
    {
        return patient;
    }

    public void setPatient(Patient patient)
    {
        this.patient = patient;
    }
}
