/*
 * Turns an infobutton-style GET request into a knowledge request, records it, and returns the
 * knowledge engine's answer as XML or as HTML. doGet passes the parameter map to
 * getServiceRequest, which builds the KnowledgeRequest and a map of category lists that mirror the
 * parameters. doGet then marshals that request to HL7 v3 XML and saves it through the DAO before
 * asking the engine for a response DOM. Unless the caller asks for raw output, the response goes
 * through an XSLT stylesheet whose name is checked by isStylesheetName. Before any of this, the
 * static ResourceProfileLoaderNew mode is set from the request's execution mode.
 */
package edu.duke.mc.cfm.dci.dss;

import edu.duke.mc.cfm.dci.infobutton.CodeConstants;
import edu.duke.mc.cfm.dci.infobutton.CodeUtility;
import edu.duke.mc.cfm.dci.infobutton.Encounter;
import edu.duke.mc.cfm.dci.infobutton.Holder;
import edu.duke.mc.cfm.dci.infobutton.IDLite;
import edu.duke.mc.cfm.dci.infobutton.InformationRecipient;
import edu.duke.mc.cfm.dci.infobutton.KnowledgeRequest;
import edu.duke.mc.cfm.dci.infobutton.MainSearchCriteria;
import edu.duke.mc.cfm.dci.infobutton.Patient;
import edu.duke.mc.cfm.dci.infobutton.PatientContext;
import edu.duke.mc.cfm.dci.infobutton.Performer;
import edu.duke.mc.cfm.dci.infobutton.ResourceProfileLoaderNew;
import edu.duke.mc.cfm.dci.infobutton.SeverityObservation;
import edu.duke.mc.cfm.dci.infobutton.TaskContext;
import edu.duke.mc.cfm.dci.infobutton.schemas.kb.Code;
import edu.utah.further.subsetdb.service.LogsDao;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.hl7.v3.CategoryType;
import org.hl7.v3.REDSMT010001UVKnowledgeRequestNotification;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.annotation.Qualifier;
import org.w3c.dom.Document;

/**
 * Servlet implementation class KnowledgeRequestServlet
 * <p/>
 * This web layer (controller) deals with requests to the decision support service (DSS) / knowledge retrieval module
 *
 * @see HttpServlet
 */
@Configurable(dependencyCheck = false)
public class KnowledgeRequestServlet extends HttpServlet
{
    @Autowired
    @Qualifier("logDao")
    private LogsDao dao;

    private static final long serialVersionUID = 1L;

    /**
     * Produces the response document for a built KnowledgeRequest; it is called only after the
     * request has been saved.
     */
    @Autowired
    KnowledgeRequestEngine engine;

    /**
     * Default constructor.
     */
    public KnowledgeRequestServlet()
    {
    }

    /**
     * @see HttpServlet#doGet(HttpServletRequest , HttpServletResponse )
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
        // The container's map is raw here and is passed to a Map<String, String[]> parameter.
        // Every value is an array, and all lookups downstream read only element [0], so repeated
        // parameters after the first are ignored.
        final Map requestParameters = req.getParameterMap();
        // getServiceRequest can throw NumberFormatException for a non-numeric age. This happens
        // before the try block, so none of the catch clauses below handle it.
        final KnowledgeRequest knowledgeRequest = this.getServiceRequest(requestParameters);

        // Set the resource profile loader mode to the requested execution mode
        ResourceProfileLoaderNew.setMode(knowledgeRequest.getExecutionMode());

        // Converts the request into the JAXB-bound HL7 notification that is marshalled for
        // logging.
        final REDSMT010001UVKnowledgeRequestNotification request = KnowledgeRequest
            .getJAXBElement(knowledgeRequest);

        // The encoding must be set before getWriter is called, because a writer obtained first
        // would keep the container's default charset.
        resp.setCharacterEncoding("UTF-8");
        // The writer is obtained once and closed in the finally block, whichever branch or catch
        // runs.
        final PrintWriter out = resp.getWriter();
        try
        {
            // A new JAXB context is built on every request; nothing is cached on the servlet.
            final JAXBContext ctx = JAXBContext
                .newInstance(REDSMT010001UVKnowledgeRequestNotification.class);
            final Marshaller m = ctx.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            // Marshalling targets a namespace-aware DOM so that the hl7 namespace on the root
            // element is kept when the tree is serialised.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();

            // The JAXBElement wrapper gives the marshalled root its name,
            // knowledgeRequestNotification, in the urn:hl7-org:v3 namespace.
            m.marshal(new JAXBElement(new QName("urn:hl7-org:v3", "knowledgeRequestNotification"), REDSMT010001UVKnowledgeRequestNotification.class, request), doc);

            Source source = new DOMSource(doc);
            StringWriter stringWriter = new StringWriter();
            Result result = new StreamResult(stringWriter);

            // An identity transform with no stylesheet serialises the request DOM into
            // stringWriter; that text is what gets saved.
            TransformerFactory tfactory = TransformerFactory.newInstance();
            Transformer transformer;
            transformer = tfactory.newTransformer();
            transformer.transform(source, result);

	        // get the Organization Id from contained representedOrganization
	        String orgid = knowledgeRequest.getHolder().getRepresentedOrganization().getRoot();
		    // save the Request
		    dao.saveRequest(stringWriter.toString(), req.getRemoteAddr(), orgid);


            // The request is already saved at this point, so a request is logged even when the
            // engine or a later transform fails. doc now holds the response, and the request DOM
            // is dropped.
            doc = engine.getResponse(knowledgeRequest);

            // This is the default for the HTML branch; the XML branch below replaces it with
            // text/xml.
            resp.setContentType("text/html");

            // The response DOM is serialised unconditionally. The XML branch prints this text, and
            // the HTML branch reuses the same source with a stylesheet instead.
            source = new DOMSource(doc);
            stringWriter = new StringWriter();
            result = new StreamResult(stringWriter);

            tfactory = TransformerFactory.newInstance();
            transformer = tfactory.newTransformer();
            transformer.transform(source, result);

            // HTML is chosen only when both transform and knowledgeResponseType are absent. Any
            // value, even an empty one such as ?transform=, selects raw XML.
            String knowledgeResType = req.getParameter("knowledgeResponseType");
            if (req.getParameter("transform") == null && knowledgeResType == null)
            {
                // Default stylesheet, used when xsltTransform is missing or fails the name check.
                String transformation = "Infobutton_UI";
                final String requestedTransformation = req.getParameter("xsltTransform");
                // A requested name is used only if isStylesheetName accepts it. For example,
                // xsltTransform=../web is rejected and the default is kept.
                if (requestedTransformation != null && isStylesheetName(requestedTransformation))
                {
                    transformation = requestedTransformation;
                }

                // Maps a name to a resource such as /WEB-INF/xslts/Infobutton_UI.xslt.
                // Try-with-resources closes the stream once the stylesheet has been compiled.
                try (InputStream stylesheet = getServletContext()
                    .getResourceAsStream("/WEB-INF/xslts/" + transformation + ".xslt"))
                {
                    // The stylesheet is compiled inside the try block because the stream is closed
                    // as soon as the block ends; transformation happens afterwards on the compiled
                    // transformer.
                    transformer = tfactory.newTransformer(new StreamSource(stylesheet));
                }

                stringWriter = new StringWriter();
                result = new StreamResult(stringWriter);

                // source still wraps the response DOM from the identity step, so the stylesheet is
                // applied to the engine's output.
                transformer.transform(source, result);
                out.println(stringWriter.getBuffer().toString());

            } else
            {
                // Raw branch, which prints the identity-serialised response XML produced earlier.
                resp.setContentType("text/xml");
                out.println(stringWriter.getBuffer().toString());
            }

        } catch (JAXBException e)
        {
            // Each failure is printed to standard error and answered with status 500 in place of
            // the unwritten body. The finally block still closes the writer.
            e.printStackTrace();
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (TransformerConfigurationException e)
        {
            e.printStackTrace();
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (TransformerException e)
        {
            e.printStackTrace();
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally
        {
            // Closing here also runs after sendError in the catch clauses.
            out.close();
        }
    }

    /**
     * @param requestParameters - Map of the HTTPServletRequest parameters
     * @return KnowledgeRequest
     */
    private KnowledgeRequest getServiceRequest(Map<String, String[]> requestParameters)
    {
        // Every context object is created up front. Each one is later populated, if at all, only
        // from parameters that are present, so absent parameters leave defaults rather than nulls.
        final PatientContext patientContext = new PatientContext();
        final Patient patient = new Patient();
        final Holder holder = new Holder();
        final Performer performer = new Performer();
        final InformationRecipient informationRecipient = new InformationRecipient();
        final TaskContext taskContext = new TaskContext();
        final MainSearchCriteria mainSearchCriteria = new MainSearchCriteria();
        SeverityObservation severityObservation = new SeverityObservation();
        final Encounter encounter = new Encounter();
        // Defaults to the time of the call; a supplied effective time replaces it only if it
        // parses.
        Date effectiveTime = new Date();

        // Stays empty when executionMode is absent, and doGet passes it to
        // ResourceProfileLoaderNew.setMode as it is.
        String executionMode = new String();
        
        //the following hashmap's entries are corresponding to categorizedKnowledgeRequestNotificationRecord. 
        //the key names the request category, the value is an arraylist of CategoryType.
        Map categoryHashMap = new HashMap();
        // Each section assigns a new list before filling it and stores that list under one key, so
        // no two map entries share a list.
        ArrayList category;
        
        // Expects fourteen digits running from year down to seconds, with no separators.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

        // Populate the knowledge request notification effective time
        if (requestParameters.containsKey("knowledgeRequestNotification.effectiveTime.v"))
        {
            try
            {
                // Only the first value is parsed; on a ParseException, effectiveTime keeps the
                // current time set above.
                effectiveTime = formatter.parse(requestParameters
                    .get("knowledgeRequestNotification.effectiveTime.v")[0]);
            } catch (ParseException e)
            {
                // A parse failure is printed and not rethrown, so a bad timestamp never aborts the
                // request.
                e.printStackTrace();
            }
        }

        // Populate the holder/assignedEntity information
        if (requestParameters.containsKey("holder.assignedEntity.n"))
        {
            // Holder fields change the request only; unlike most parameters they add no category
            // entries.
            holder.setName(requestParameters.get("holder.assignedEntity.n")[0]);
        }
        if (requestParameters.containsKey("holder.assignedEntity.certificateText"))
        {
            holder.setCertificateText(requestParameters.get("holder.assignedEntity.certificateText")[0]);
        }
        // The IDLite is attached even when no root parameter is sent, so holder's assigned person
        // is never null.
        final IDLite authorizedperson = new IDLite();
        if (requestParameters.containsKey("assignedAuthorizedPerson.id.root"))
        {
            authorizedperson.setRoot(requestParameters.get("assignedAuthorizedPerson.id.root")[0]);
        }
        holder.setAssignedAuthorizedPerson(authorizedperson);
        // Always attached as well. doGet relies on this when it reads
        // getRepresentedOrganization().getRoot() to log the organization id.
        final IDLite representedorganization = new IDLite();
        if (requestParameters.containsKey("representedOrganization.id.root"))
        {
            representedorganization.setRoot(requestParameters.get("representedOrganization.id.root")[0]);
        }
        holder.setRepresentedOrganization(representedorganization);

        //Populate the patient person's administrative gender code
        category = new ArrayList(); //reset arraylist
        // Starts from CodeUtility's code for CodeConstants.GENDER; each parameter that is present
        // overwrites only the field it names.
        Code gender = CodeUtility.getCode(CodeConstants.GENDER);
        if (requestParameters.containsKey("patientPerson.administrativeGenderCode.c"))
        {
            // Every present parameter does two things: it sets a Code field and adds a
            // CategoryType whose scheme is the parameter name and whose term is the raw value. For
            // example, patientPerson.administrativeGenderCode.c=X adds term X with that scheme.
            gender.setCode(requestParameters.get("patientPerson.administrativeGenderCode.c")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("patientPerson.administrativeGenderCode.c")[0]);
            c.setScheme("patientPerson.administrativeGenderCode.c");
            category.add(c);
        }
        if (requestParameters.containsKey("patientPerson.administrativeGenderCode.dn"))
        {
            gender.setDisplayName(requestParameters.get("patientPerson.administrativeGenderCode.dn")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("patientPerson.administrativeGenderCode.dn")[0]);
            c.setScheme("patientPerson.administrativeGenderCode.dn");
            category.add(c);
        }
        if (requestParameters.containsKey("patientPerson.administrativeGenderCode.cs"))
        {
            gender.setCodeSystem(requestParameters.get("patientPerson.administrativeGenderCode.cs")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("patientPerson.administrativeGenderCode.cs")[0]);
            c.setScheme("patientPerson.administrativeGenderCode.cs");
            category.add(c);
        }

        patient.setGender(gender);
        // The key is stored even when the list is empty, so consumers always find
        // PATIENT_GENDER_KEY.
        categoryHashMap.put("PATIENT_GENDER_KEY",category);

        //Populate the patient person's age
        category = new ArrayList(); //reset arraylist
        // Age and age group share one list, which is stored under PATIENT_AGEGROUP_KEY. For
        // example, age.v.v=45 with ageGroup.v.c set gives a list of two entries.
        if (requestParameters.containsKey("age.v.v"))
        {
            // Float.valueOf throws NumberFormatException on text such as "abc". The exception
            // propagates out of this method and out of doGet.
            patient.setAge(Float.valueOf(requestParameters.get("age.v.v")[0]));
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("age.v.v")[0]);
            c.setScheme("age.v.v");
            category.add(c);            
        }

        //Populate the age group code
        final Code ageGroup = CodeUtility.getCode(CodeConstants.AGEGROUP);
        // Adds to the same list as age, after any age entry.
        if (requestParameters.containsKey("ageGroup.v.c"))
        {
            ageGroup.setCode(requestParameters.get("ageGroup.v.c")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("ageGroup.v.c")[0]);
            c.setScheme("ageGroup.v.c");
            category.add(c);
        }
        if (requestParameters.containsKey("ageGroup.v.dn"))
        {
            ageGroup.setDisplayName(requestParameters.get("ageGroup.v.dn")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("ageGroup.v.dn")[0]);
            c.setScheme("ageGroup.v.dn");
            category.add(c);
        }

        patient.setAgeGroup(ageGroup);

        patientContext.setPatient(patient);
        // Holds the age entry first, then the age-group entries, in the order the blocks run.
        categoryHashMap.put("PATIENT_AGEGROUP_KEY",category);        

        //Populate the task context
        category = new ArrayList();
        // Same pattern, starting from the CodeConstants.TASKCONTEXT code; the entries go under
        // TASK_KEY.
        final Code task = CodeUtility.getCode(CodeConstants.TASKCONTEXT);
        if (requestParameters.containsKey("taskContext.c.c"))
        {
            task.setCode(requestParameters.get("taskContext.c.c")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("taskContext.c.c")[0]);
            c.setScheme("taskContext.c.c");
            category.add(c);
        }
        if (requestParameters.containsKey("taskContext.c.dn"))
        {
            task.setDisplayName(requestParameters.get("taskContext.c.dn")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("taskContext.c.dn")[0]);
            c.setScheme("taskContext.c.dn");
            category.add(c);            
        }
        if (requestParameters.containsKey("taskContext.c.cs"))
        {
            task.setCodeSystem(requestParameters.get("taskContext.c.cs")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("taskContext.c.cs")[0]);
            c.setScheme("taskContext.c.cs");
            category.add(c);
        }

        taskContext.setCode(task);
        categoryHashMap.put("TASK_KEY",category);        

        //Populate the main search criteria            
        category = new ArrayList();
        // Built with no CodeConstants template, unlike gender or task, so only the supplied
        // parameters fill it.
        final Code mainsearchCode = CodeUtility.getCode();
        if (requestParameters.containsKey("mainSearchCriteria.v.c"))
        {
            mainsearchCode.setCode(requestParameters.get("mainSearchCriteria.v.c")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("mainSearchCriteria.v.c")[0]);
            c.setScheme("mainSearchCriteria.v.c");
            category.add(c);
        }
        // List order follows block order, so here code-system entries come before display-name
        // entries. In the gender block the order is code, display name, code system.
        if (requestParameters.containsKey("mainSearchCriteria.v.cs"))
        {
            mainsearchCode.setCodeSystem(requestParameters.get("mainSearchCriteria.v.cs")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("mainSearchCriteria.v.cs")[0]);
            c.setScheme("mainSearchCriteria.v.cs");
            category.add(c);            
        }
        if (requestParameters.containsKey("mainSearchCriteria.v.dn"))
        {
            mainsearchCode.setDisplayName(requestParameters.get("mainSearchCriteria.v.dn")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("mainSearchCriteria.v.dn")[0]);
            c.setScheme("mainSearchCriteria.v.dn");
            category.add(c);            
        }

        mainSearchCriteria.setCode(mainsearchCode);            
        // Severity entries are added to the same list as the main search criteria. That list is
        // stored under CONCEPT_OF_INTEREST_KEY.
        Code interpretationCode = CodeUtility.getCode();
        if (requestParameters.containsKey("severityObservation.interpretationCode.c"))
        {
            interpretationCode.setCode(requestParameters.get("severityObservation.interpretationCode.c")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("severityObservation.interpretationCode.c")[0]);
            c.setScheme("severityObservation.interpretationCode.c");
            category.add(c);
        }
        if (requestParameters.containsKey("severityObservation.interpretationCode.cs"))
        {
            // The .cs value goes into the code system name field here, not into setCodeSystem as
            // in the main-search block.
            interpretationCode.setCodeSystemName(requestParameters.get("severityObservation.interpretationCode.cs")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("severityObservation.interpretationCode.cs")[0]);
            c.setScheme("severityObservation.interpretationCode.cs");
            category.add(c);
        }
        if (requestParameters.containsKey("severityObservation.interpretationCode.dn"))
        {
            interpretationCode.setDisplayName(requestParameters.get("severityObservation.interpretationCode.dn")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("severityObservation.interpretationCode.dn")[0]);
            c.setScheme("severityObservation.interpretationCode.dn");
            category.add(c);
        }
            
        // Replaces the SeverityObservation created at the top of the method with one wrapping the
        // interpretation code.
        severityObservation = new SeverityObservation(interpretationCode);
        mainSearchCriteria.setSeverityObservation(severityObservation);
        categoryHashMap.put("CONCEPT_OF_INTEREST_KEY",category);
        
        //Populate the performer
        category = new ArrayList(); //reset arraylist
        final Code performerLanguage = CodeUtility.getCode(CodeConstants.LANGUAGE);
        final Code performerHealthCareProvider = CodeUtility.getCode();
        // Keeps the generic code unless the performer value is exactly PROV or PAT. The comparison
        // is case-sensitive, so "prov" keeps the generic code.
        Code performerProviderOrPatient = CodeUtility.getCode();
        
        if (requestParameters.containsKey("performer"))
        {
            final String performerCode = requestParameters.get("performer")[0];
            if (performerCode.equals("PROV"))
            {                
                performerProviderOrPatient = CodeUtility.getCode(CodeConstants.PROVIDER);
            }
            else if (performerCode.equals("PAT"))
            {
                performerProviderOrPatient = CodeUtility.getCode(CodeConstants.PATIENT);
            }
            // The provider-or-patient code is attached only when a performer parameter exists. Any
            // value, recognised or not, is recorded in the category list as sent.
            performer.setProviderOrPatient(performerProviderOrPatient);
            CategoryType c = new CategoryType();
            c.setTerm(performerCode);
            c.setScheme("performer");
            category.add(c);
            // PERFORMER_KNOWLEDGE_USERTYPE_KEY exists only when performer was sent, unlike the
            // discipline and language keys, which are always stored.
            categoryHashMap.put("PERFORMER_KNOWLEDGE_USERTYPE_KEY",category);
            // A fresh list stops the discipline entries below from being added to the user-type
            // list.
            category = new ArrayList(); //reset arraylist
        }
        
        if (requestParameters.containsKey("performer.healthCareProvider.c.c"))
        {
            performerHealthCareProvider.setCode(requestParameters.get("performer.healthCareProvider.c.c")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("performer.healthCareProvider.c.c")[0]);
            c.setScheme("performer.healthCareProvider.c.c");
            category.add(c);
        }
        if (requestParameters.containsKey("performer.healthCareProvider.c.cs"))
        {
            performerHealthCareProvider.setCodeSystem(requestParameters.get("performer.healthCareProvider.c.cs")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("performer.healthCareProvider.c.cs")[0]);
            c.setScheme("performer.healthCareProvider.c.cs");
            category.add(c);
        }
        if (requestParameters.containsKey("performer.healthCareProvider.c.dn"))
        {
            performerHealthCareProvider.setDisplayName(requestParameters.get("performer.healthCareProvider.c.dn")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("performer.healthCareProvider.c.dn")[0]);
            c.setScheme("performer.healthCareProvider.c.dn");
            category.add(c);
        }
        // Always stored, possibly empty. The list is then replaced so language entries start from
        // nothing.
        categoryHashMap.put("PERFORMER_DISCIPLINE_KEY",category);
        category = new ArrayList(); //reset arraylist
        performer.setHealthCareProvider(performerHealthCareProvider);
        
        if (requestParameters.containsKey("performer.languageCode.c"))
        {
            performerLanguage.setCode(requestParameters.get("performer.languageCode.c")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("performer.languageCode.c")[0]);
            c.setScheme("performer.languageCode.c");
            category.add(c);
        }
        if (requestParameters.containsKey("performer.languageCode.cs"))
        {
            performerLanguage.setCodeSystem(requestParameters.get("performer.languageCode.cs")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("performer.languageCode.cs")[0]);
            c.setScheme("performer.languageCode.cs");
            category.add(c);
        }
        if (requestParameters.containsKey("performer.languageCode.dn"))
        {
            performerLanguage.setDisplayName(requestParameters.get("performer.languageCode.dn")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("performer.languageCode.dn")[0]);
            c.setScheme("performer.languageCode.dn");
            category.add(c);
        }
        // Language values come from the performer.languageCode.* parameters and start from the
        // CodeConstants.LANGUAGE code.
        performer.setLanguage(performerLanguage);
        categoryHashMap.put("PERFORMER_LANGUAGE_KEY",category);

        //Populate the information recipient
        category = new ArrayList(); //reset arraylist
        // The information-recipient section repeats the performer logic with
        // informationRecipient.* parameter names and its own keys.
        final Code language = CodeUtility.getCode(CodeConstants.LANGUAGE);
        final Code healthCareProvider = CodeUtility.getCode();
        Code providerOrPatient = CodeUtility.getCode();
        if (requestParameters.containsKey("informationRecipient"))
        {
            final String informationRecipientCode = requestParameters.get("informationRecipient")[0];
            if (informationRecipientCode.equals("PROV"))
            {
                providerOrPatient = CodeUtility.getCode(CodeConstants.PROVIDER);
            }
            else if (informationRecipientCode.equals("PAT"))
            {
                providerOrPatient = CodeUtility.getCode(CodeConstants.PATIENT);
            }
            // Set only when an informationRecipient parameter exists. Values other than PROV and
            // PAT keep the generic code.
            informationRecipient.setProviderOrPatient(providerOrPatient);
            
            CategoryType c = new CategoryType();
            c.setTerm(informationRecipientCode);
            c.setScheme("informationRecipient");
            category.add(c);
            // Stored only when the parameter is present; the list is then replaced so discipline
            // entries go into a new one.
            categoryHashMap.put("INFORMATION_RECIPIENT_USERTYPE_KEY",category);
            category = new ArrayList(); //reset arraylist
        }
        if (requestParameters.containsKey("informationRecipient.healthCareProvider.c.c"))
        {
            healthCareProvider.setCode(requestParameters.get("informationRecipient.healthCareProvider.c.c")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("informationRecipient.healthCareProvider.c.c")[0]);
            c.setScheme("informationRecipient.healthCareProvider.c.c");
            category.add(c);
        }
        if (requestParameters.containsKey("informationRecipient.healthCareProvider.c.cs"))
        {
            healthCareProvider.setCodeSystem(requestParameters.get("informationRecipient.healthCareProvider.c.cs")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("informationRecipient.healthCareProvider.c.cs")[0]);
            c.setScheme("informationRecipient.healthCareProvider.c.cs");
            category.add(c);

        }
        if (requestParameters.containsKey("informationRecipient.healthCareProvider.c.dn"))
        {
            healthCareProvider.setDisplayName(requestParameters.get("informationRecipient.healthCareProvider.c.dn")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("informationRecipient.healthCareProvider.c.dn")[0]);
            c.setScheme("informationRecipient.healthCareProvider.c.dn");
            category.add(c);                
        }
        informationRecipient.setHealthCareProvider(healthCareProvider);
        // Always stored, possibly empty, followed by a new list for the language entries.
        categoryHashMap.put("INFORMATION_RECIPIENT_DISCIPLINE_KEY",category);
        category = new ArrayList(); //reset arraylist
        if (requestParameters.containsKey("informationRecipient.languageCode.c"))
        {
            language.setCode(requestParameters.get("informationRecipient.languageCode.c")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("informationRecipient.languageCode.c")[0]);
            c.setScheme("informationRecipient.languageCode.c");
            category.add(c);
        }
        if (requestParameters.containsKey("informationRecipient.languageCode.cs"))
        {
            language.setCodeSystem(requestParameters.get("informationRecipient.languageCode.cs")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("informationRecipient.languageCode.cs")[0]);
            c.setScheme("informationRecipient.languageCode.cs");
            category.add(c);
        }
        if (requestParameters.containsKey("informationRecipient.languageCode.dn"))
        {
            language.setDisplayName(requestParameters.get("informationRecipient.languageCode.dn")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("informationRecipient.languageCode.dn")[0]);
            c.setScheme("informationRecipient.languageCode.dn");
            category.add(c);
        }
        informationRecipient.setLanguage(language);
        // Always stored; it holds only the informationRecipient.languageCode.* entries that were
        // sent.
        categoryHashMap.put("INFORMATION_RECIPIENT_LANGUAGE_KEY",category);
        
        //Populate encounter
        category = new ArrayList(); //reset arraylist
        // Starts from the CodeConstants.ENCOUNTER code.
        final Code encounterCode = CodeUtility.getCode(CodeConstants.ENCOUNTER);
        final IDLite serviceDeliveryLocation = new IDLite();

        if (requestParameters.containsKey("encounter.c.c"))
        {
            encounterCode.setCode(requestParameters.get("encounter.c.c")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("encounter.c.c")[0]);
            c.setScheme("encounter.c.c");
            category.add(c);
        }
        if (requestParameters.containsKey("encounter.c.cs"))
        {
            // As with the interpretation code, .cs sets the code system name rather than the code
            // system.
            encounterCode.setCodeSystemName(requestParameters.get("encounter.c.cs")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("encounter.c.cs")[0]);
            c.setScheme("encounter.c.cs");
            category.add(c);
        }
        if (requestParameters.containsKey("encounter.c.dn"))
        {
            encounterCode.setDisplayName(requestParameters.get("encounter.c.dn")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("encounter.c.dn")[0]);
            c.setScheme("encounter.c.dn");
            category.add(c);
        }
            
        encounter.setCode(encounterCode);

        // The service delivery location is added to the same list as the encounter code entries,
        // stored under ENCOUNTER_KEY.
        if (requestParameters.containsKey("serviceDeliveryLocation.id.root"))
        {
            serviceDeliveryLocation.setRoot(requestParameters
                .get("serviceDeliveryLocation.id.root")[0]);
            CategoryType c = new CategoryType();
            c.setTerm(requestParameters.get("serviceDeliveryLocation.id.root")[0]);
            c.setScheme("serviceDeliveryLocation.id.root");
            category.add(c);            
        }
        // Attached even when no root was sent, so the encounter never has a null location.
        encounter.setServiceDeliveryLocation(serviceDeliveryLocation);
        categoryHashMap.put("ENCOUNTER_KEY",category);
        
        if (requestParameters.containsKey("executionMode"))
        {
            executionMode = requestParameters.get("executionMode")[0];
        }

        // Built from the objects above. The category map is not a constructor argument and is
        // attached on the next line.
        final KnowledgeRequest knowledgeRequest = new KnowledgeRequest(patientContext, holder, performer,
            informationRecipient, taskContext, mainSearchCriteria, encounter,
            effectiveTime, executionMode);
        // Each stored key maps to a list, possibly empty. The two user-type keys are stored only
        // when their parameter was sent.
        knowledgeRequest.setCategoryHashMap(categoryHashMap);
        return knowledgeRequest;
    }

    /**
     * @param name - requested stylesheet name, relative to /WEB-INF/xslts/
     * @return true if the name does not leave the stylesheet folder
     */
    private static boolean isStylesheetName(String name)
    {
        // Rejects names containing a NUL character and names starting with a forward or back
        // slash. Either would change the resolved path before ".xslt" is appended.
        if (name.indexOf('\0') >= 0 || name.startsWith("/") || name.startsWith("\\"))
        {
            return false;
        }
        // Splits on both slash kinds and rejects any name with a segment exactly "..". For
        // example, "a/../b" gives segments a, .., b and is rejected, while "..x" and "sub/UI"
        // pass.
        for (String segment : name.split("[/\\\\]"))
        {
            if (segment.equals(".."))
            {
                return false;
            }
        }
        // An accepted name may still contain subfolders, so "sub/UI" resolves to
        // /WEB-INF/xslts/sub/UI.xslt.
        return true;
    }
    
}
