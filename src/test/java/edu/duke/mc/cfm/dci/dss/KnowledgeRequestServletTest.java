/*
 * Drives KnowledgeRequestServlet through mock HTTP objects. Before each test it opens the Spring
 * context from src/main/webapp, and after each test it closes that context. Each test builds a GET
 * from name/value parameter pairs and checks the HTML or XML reply, its status, or the row written
 * to REQUEST_LOG. Together the tests cover which resource profiles fit, how link placeholders are
 * filled and URL-encoded, raw Atom output, the choice of stylesheet, execution mode, request
 * logging, and a servlet that has been serialized and read back.
 */
package edu.duke.mc.cfm.dci.dss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * Runs the servlet as the web application joins it: the Spring context of src/main/webapp, the
 * servlet configured by the woven constructor, and the resources under src/main/webapp.
 */
public class KnowledgeRequestServletTest
{
    /**
     * Code system sent as mainSearchCriteria.v.cs in the diabetes requests; the expected
     * MedlinePlus link repeats it.
     */
    private static final String ICD10CM = "2.16.840.1.113883.6.90";

    /**
     * Each address placeholder is filled with the URL-encoded request term, so the spaces in the
     * display name become +, and & is written as &amp; in the HTML.
     */
    private static final String MEDLINEPLUS = "<a href=\"https://connect.medlineplus.gov/application?"
        + "mainSearchCriteria.v.cs=2.16.840.1.113883.6.90&amp;mainSearchCriteria.v.c=E11.9"
        + "&amp;mainSearchCriteria.v.dn=Type+2+diabetes&amp;informationRecipient.languageCode.c=en\">"
        + "MedlinePlus Connect</a>";

    /**
     * Opened fresh for each test; deserializedServletIsInjectedAgain closes and reopens it by
     * itself.
     */
    private ConfigurableApplicationContext context;

    @Before
    public void openContext()
    {
        context = new FileSystemXmlApplicationContext("file:src/main/webapp/WEB-INF/applicationContext.xml");
    }

    @After
    public void closeContext()
    {
        context.close();
    }

    /**
     * Parameters come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
     * the missing last value.
     */
    private static MockHttpServletResponse get(KnowledgeRequestServlet servlet, String... parameters)
        throws Exception
    {
        // init runs on every call, so a servlet that is reused or read back is configured with a
        // file-based context rooted at src/main/webapp, where the /WEB-INF stylesheets live.
        servlet.init(new MockServletConfig(new MockServletContext("src/main/webapp",
            new FileSystemResourceLoader())));
        final MockHttpServletRequest request = new MockHttpServletRequest("GET", "/infoRequest");
        for (int i = 0; i < parameters.length; i += 2)
        {
            request.addParameter(parameters[i], parameters[i + 1]);
        }
        final MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.doGet(request, response);
        return response;
    }

    private static MockHttpServletResponse get(String... parameters) throws Exception
    {
        return get(new KnowledgeRequestServlet(), parameters);
    }

    @Test
    public void answersWithLinksToTheFittingResources() throws Exception
    {
        final MockHttpServletResponse response = get("mainSearchCriteria.v.cs", ICD10CM,
            "mainSearchCriteria.v.c", "E11.9", "mainSearchCriteria.v.dn", "Type 2 diabetes",
            "informationRecipient.languageCode.c", "en", "taskContext.c.c", "PROBLISTREV");
        assertTrue(response.getContentType().startsWith("text/html"));
        final String page = response.getContentAsString();
        assertTrue(page, page.contains(MEDLINEPLUS));
        assertTrue(page, page.contains("<a href=\"https://pubmed.ncbi.nlm.nih.gov/?term=Type+2+diabetes\">PubMed</a>"));
        // This request sets no executionMode, so the ClinicalTrials.gov profile, which the
        // test-mode request below does get, must not appear.
        assertFalse(page, page.contains("ClinicalTrials.gov"));
    }

    @Test
    public void answersWithRawXmlWhenAsked() throws Exception
    {
        // Either parameter, even with an empty value, switches the reply to raw XML.
        for (String parameter : new String[] {"transform", "knowledgeResponseType"})
        {
            final MockHttpServletResponse response = get(parameter, "", "mainSearchCriteria.v.dn", "Asthma");
            assertTrue(response.getContentType().startsWith("text/xml"));
            final String xml = response.getContentAsString();
            // The feed holds only the category element, so no profile may fit a request whose only
            // term is this display name.
            assertTrue(xml, xml.contains("<feed xmlns=\"http://www.w3.org/2005/Atom\">"
                + "<category scheme=\"mainSearchCriteria.v.dn\" term=\"Asthma\"/></feed>"));
        }
    }

    @Test
    public void usesTheRequestedStylesheetWhenItsNameIsSafe() throws Exception
    {
        // With no parameters, the default stylesheet renders the page and its heading.
        final String page = get().getContentAsString();
        assertTrue(page, page.contains("<h1>Knowledge resources</h1>"));
        // A name containing ../ gives the same page as no name, so it does not select a
        // stylesheet.
        assertEquals(page, get("xsltTransform", "../x").getContentAsString());
        // There is no /WEB-INF/xslts/Missing.xslt: the transformation fails with status 500.
        assertEquals(500, get("xsltTransform", "Missing").getStatus());
    }

    @Test
    public void logsTheRequestAsHl7Xml() throws Exception
    {
        // The nanoTime suffix makes the organization id unique on each run, so queryForMap, which
        // needs exactly one row, still finds a single match if rows from earlier runs remain in
        // the table.
        final String organization = "1.2.3." + System.nanoTime();
        get("representedOrganization.id.root", organization, "mainSearchCriteria.v.dn", "Asthma",
            "knowledgeRequestNotification.effectiveTime.v", "20240102030405");
        final Map<String, Object> row = new JdbcTemplate(context.getBean(DataSource.class)).queryForMap(
            "SELECT REQUEST, IP_ADDRESS FROM REQUEST_LOG WHERE ORGANIZATION_ID = ?", organization);
        assertEquals("127.0.0.1", row.get("IP_ADDRESS"));
        final String xml = (String) row.get("REQUEST");
        assertTrue(xml, xml.contains("knowledgeRequestNotification xmlns:ns2=\"urn:hl7-org:v3\""));
        assertTrue(xml, xml.contains("<effectiveTime>2024-01-02T03:04:05"));
        assertTrue(xml, xml.contains("<root>" + organization + "</root>"));
        assertTrue(xml, xml.contains("<displayName>Asthma</displayName>"));
    }

    @Test
    public void executionModeAddsTheProfilesOfItsStatus() throws Exception
    {
        // executionMode=test adds the profiles whose status is test to the production ones, which
        // getProfiles filters against the thread's mode.
        final String page = get("executionMode", "test", "mainSearchCriteria.v.dn", "Asthma",
            "taskContext.c.c", "LABRREV").getContentAsString();
        assertTrue(page, page.contains("<a href=\"https://clinicaltrials.gov/search?cond=Asthma\">ClinicalTrials.gov</a>"));
        assertTrue(page, page.contains(">PubMed</a>"));
    }

    @Test
    public void profilesFitOnlyTheirContextsAndFillMissingValuesEmpty() throws Exception
    {
        // These terms meet no profile's contexts, so the page shows the empty message.
        String page = get("mainSearchCriteria.v.cs", "2.16.840.1.113883.6.1", "taskContext.c.c", "OE")
            .getContentAsString();
        assertTrue(page, page.contains("<p>No knowledge resource fits this request.</p>"));
        // Only the task term is sent: MedlinePlus fails, because a missing scheme gives a null
        // term that no context set contains, while PubMed fits and its unsent placeholder is
        // filled with an empty string, leaving term= bare.
        page = get("taskContext.c.c", "PROBLISTREV").getContentAsString();
        assertTrue(page, page.contains("<a href=\"https://pubmed.ncbi.nlm.nih.gov/?term=\">PubMed</a>"));
        assertFalse(page, page.contains("MedlinePlus"));
    }

    @Test
    public void deserializedServletIsInjectedAgain() throws Exception
    {
        // Closing before serializing and reopening before reading back checks that the servlet
        // read back works with the new context.
        context.close();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(new KnowledgeRequestServlet());
        }
        openContext();
        final KnowledgeRequestServlet servlet;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
        {
            servlet = (KnowledgeRequestServlet) in.readObject();
        }
        // get calls init again on the servlet that was read back, before the request is made.
        assertTrue(get(servlet, "mainSearchCriteria.v.cs", ICD10CM, "mainSearchCriteria.v.c", "E11.9",
            "mainSearchCriteria.v.dn", "Type 2 diabetes", "informationRecipient.languageCode.c", "en")
            .getContentAsString().contains(MEDLINEPLUS));
    }
}
