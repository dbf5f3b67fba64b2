package edu.duke.mc.cfm.dci.dss;

import edu.duke.mc.cfm.dci.infobutton.KnowledgeRequest;
import edu.duke.mc.cfm.dci.infobutton.ResourceProfileLoaderNew;
import edu.duke.mc.cfm.dci.infobutton.ResourceProfileLoaderNew.ResourceProfile;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.hl7.v3.CategoryType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The knowledge retrieval module: answers a knowledge request with an Atom feed of the knowledge
 * resources that fit it.
 */
public class KnowledgeRequestEngine
{
    private static final String ATOM = "http://www.w3.org/2005/Atom";

    /**
     * Group 1 is the text between the braces, taken as a scheme name: "{mainSearchCriteria.v.dn}"
     * yields "mainSearchCriteria.v.dn". "{}" yields the empty scheme.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]*)\\}");

    /**
     * @param knowledgeRequest - the request, with its category map
     * @return an Atom feed: a category for each of the request's categories, and an entry for each
     *         resource profile in force that fits the request, linked to the profile's address
     *         filled with the request's terms
     */
    public Document getResponse(KnowledgeRequest knowledgeRequest) throws ParserConfigurationException
    {
        final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        final Element feed = doc.createElementNS(ATOM, "feed");
        doc.appendChild(feed);

        // Only one term is kept per scheme. If two categories share a scheme, the later one in
        // iteration order is used for fitting and for addresses, though both still get a category
        // element.
        final Map<String, String> terms = new HashMap<>();
        for (List<CategoryType> categories : knowledgeRequest.getCategoryHashMap().values())
        {
            for (CategoryType c : categories)
            {
                final Element category = append(feed, "category");
                category.setAttribute("scheme", c.getScheme());
                category.setAttribute("term", c.getTerm());
                terms.put(c.getScheme(), c.getTerm());
            }
        }

        for (ResourceProfile profile : ResourceProfileLoaderNew.getProfiles())
        {
            // A profile with no contexts fits every request.
            if (profile.fits(terms))
            {
                final Element entry = append(feed, "entry");
                append(entry, "title").setTextContent(profile.getTitle());
                // A placeholder whose scheme the request did not send is left empty.
                final String href = PLACEHOLDER.matcher(profile.getAddress()).replaceAll(m -> Matcher
                    .quoteReplacement(URLEncoder.encode(terms.getOrDefault(m.group(1), ""), StandardCharsets.UTF_8)));
                // The term is URL-encoded in UTF-8, with spaces as '+', so "Type 2 diabetes"
                // becomes "Type+2+diabetes".
                append(entry, "link").setAttribute("href", href);
            }
        }
        // When no profile fits, the feed holds only the category elements.
        return doc;
    }

    private static Element append(Element parent, String name)
    {
        // Every element is in the Atom namespace, so the feed is written with Atom as its default
        // xmlns.
        final Element child = parent.getOwnerDocument().createElementNS(ATOM, name);
        parent.appendChild(child);
        return child;
    }
}
