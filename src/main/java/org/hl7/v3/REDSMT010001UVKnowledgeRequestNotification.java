/*
 * Carries the effective time and seven context parts of a knowledge request in the form that JAXB
 * marshals to HL7 v3 XML. With field access, JAXB reads and writes the private fields directly, so
 * the class needs no getters or setters. It also names elements after the fields, which the test
 * relies on when it looks for effectiveTime, root and displayName in the logged XML. The protected
 * no-argument constructor is there for JAXB's unmarshalling. KnowledgeRequest.getJAXBElement
 * builds one from a request.
 */
package org.hl7.v3;

import edu.duke.mc.cfm.dci.infobutton.Encounter;
import edu.duke.mc.cfm.dci.infobutton.Holder;
import edu.duke.mc.cfm.dci.infobutton.InformationRecipient;
import edu.duke.mc.cfm.dci.infobutton.MainSearchCriteria;
import edu.duke.mc.cfm.dci.infobutton.PatientContext;
import edu.duke.mc.cfm.dci.infobutton.Performer;
import edu.duke.mc.cfm.dci.infobutton.TaskContext;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * HL7 v3 knowledge request notification (REDS_MT010001UV): the effective time of a knowledge
 * request and its parts, as JAXB marshals them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class REDSMT010001UVKnowledgeRequestNotification
{
    /**
     * JAXB writes a Date as an ISO date-time, and the test's check on the logged effectiveTime
     * depends on that form.
     */
    private Date effectiveTime;
    private Holder holder;
    private PatientContext patientContext;
    private Performer performer;
    private InformationRecipient informationRecipient;
    private TaskContext taskContext;
    private MainSearchCriteria mainSearchCriteria;
    private Encounter encounter;

    /**
     * For JAXB.
     */
    protected REDSMT010001UVKnowledgeRequestNotification()
    {
    }

    /**
     * Stores the references, not copies, so a later change to any part shows in what is
     * marshalled.
     */
    public REDSMT010001UVKnowledgeRequestNotification(Date effectiveTime, Holder holder,
        PatientContext patientContext, Performer performer, InformationRecipient informationRecipient,
        TaskContext taskContext, MainSearchCriteria mainSearchCriteria, Encounter encounter)
    {
        this.effectiveTime = effectiveTime;
        this.holder = holder;
        this.patientContext = patientContext;
        this.performer = performer;
        this.informationRecipient = informationRecipient;
        this.taskContext = taskContext;
        this.mainSearchCriteria = mainSearchCriteria;
        this.encounter = encounter;
    }
}
