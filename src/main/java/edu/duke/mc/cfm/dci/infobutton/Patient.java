/*
 * Holds the patient's gender and age group as codes and the age as a number. The age is a boxed
 * Float, so an age that is never set stays null rather than zero.
 */
package edu.duke.mc.cfm.dci.infobutton;

import edu.duke.mc.cfm.dci.infobutton.schemas.kb.Code;

/**
 * The patient person: administrative gender, age and age group.
 */
public class Patient
{
    private Code gender;
    private Float age;
    private Code ageGroup;

    public Code getGender()
    {
        return gender;
    }

    public void setGender(Code gender)
    {
        this.gender = gender;
    }

    public Float getAge()
    {
        return age;
    }

    public void setAge(Float age)
    {
        this.age = age;
    }

    public Code getAgeGroup()
    {
        return ageGroup;
    }

    public void setAgeGroup(Code ageGroup)
    {
        this.ageGroup = ageGroup;
    }
}
