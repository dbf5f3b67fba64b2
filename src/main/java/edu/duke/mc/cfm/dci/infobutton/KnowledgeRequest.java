/*
 * Gathers the parts of one knowledge request, fixed at construction, with a category map that is
 * set afterwards. KnowledgeRequestEngine reads only the category map, to list the request's
 * categories in the Atom feed and to match resource profiles against their terms. The context
 * parts are read back only through getJAXBElement, which packs them into the HL7 notification for
 * marshalling. The map stays null until setCategoryHashMap is called, and the engine calls
 * values() on it, so it must be set before the engine runs.
 */
package edu.duke.mc.cfm.dci.infobutton;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hl7.v3.CategoryType;
import org.hl7.v3.REDSMT010001UVKnowledgeRequestNotification;

/**
 * A knowledge request: its context, the execution mode, and the categories that the request's
 * parameters make.
 */
public class KnowledgeRequest
{
    private final PatientContext patientContext;
    private final Holder holder;
    private final Performer performer;
    private final InformationRecipient informationRecipient;
    private final TaskContext taskContext;
    private final MainSearchCriteria mainSearchCriteria;
    private final Encounter encounter;
    private final Date effectiveTime;
    /**
     * Kept apart from the notification; the test's executionMode=test expects test-status profiles
     * to be added, which ResourceProfileLoaderNew does by comparing statuses with the mode given
     * to setMode.
     */
    private final String executionMode;

    // The key names the request category, the value lists its CategoryType entries.
    private Map<String, List<CategoryType>> categoryHashMap;

    /**
     * Each argument is stored as given, nulls included; nothing is checked here.
     */
    public KnowledgeRequest(PatientContext patientContext, Holder holder, Performer performer,
        InformationRecipient informationRecipient, TaskContext taskContext,
        MainSearchCriteria mainSearchCriteria, Encounter encounter, Date effectiveTime,
        String executionMode)
    {
        this.patientContext = patientContext;
        this.holder = holder;
        this.performer = performer;
        this.informationRecipient = informationRecipient;
        this.taskContext = taskContext;
        this.mainSearchCriteria = mainSearchCriteria;
        this.encounter = encounter;
        this.effectiveTime = effectiveTime;
        this.executionMode = executionMode;
    }

    public String getExecutionMode()
    {
        return executionMode;
    }

    public Holder getHolder()
    {
        return holder;
    }

    /**
     * Returns the stored map itself, not a copy, so a caller's changes alter the request.
     */
    public Map<String, List<CategoryType>> getCategoryHashMap()
    {
        return categoryHashMap;
    }

    public void setCategoryHashMap(Map<String, List<CategoryType>> categoryHashMap)
    {
        this.categoryHashMap = categoryHashMap;
    }

    /**
     * @param knowledgeRequest - the request to notify
     * @return the HL7 v3 knowledge request notification built from the request
     */
    public static REDSMT010001UVKnowledgeRequestNotification getJAXBElement(KnowledgeRequest knowledgeRequest)
    {
        // Only the effective time and the seven context parts reach the notification; the
        // execution mode and the category map are left out.
        return new REDSMT010001UVKnowledgeRequestNotification(knowledgeRequest.effectiveTime,
            knowledgeRequest.holder, knowledgeRequest.patientContext, knowledgeRequest.performer,
            knowledgeRequest.informationRecipient, knowledgeRequest.taskContext,
            knowledgeRequest.mainSearchCriteria, knowledgeRequest.encounter);
    }
}
