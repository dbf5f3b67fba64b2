package edu.duke.mc.cfm.dci.infobutton;

/**
 * The person who receives the information. It has the same parts as the performer.
 */
public class InformationRecipient extends Performer
{
}
