package edu.duke.mc.cfm.dci.infobutton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads the knowledge resource profiles from resourceProfiles.xml on the class path, and tells which
 * of them are in force in the execution mode of the request being served.
 */
public final class ResourceProfileLoaderNew
{
    private static final String PRODUCTION = "production";

    /**
     * Loaded once, when the class initializes. A missing or malformed file throws here, the class
     * fails to initialize, and every later use throws NoClassDefFoundError.
     */
    private static final List<ResourceProfile> PROFILES = load("/resourceProfiles.xml");

    // Each request thread sets its own mode before it asks for the profiles.
    private static final ThreadLocal<String> MODE = ThreadLocal.withInitial(String::new);

    private ResourceProfileLoaderNew()
    {
    }

    /**
     * @param mode - the execution mode of the request being served
     */
    public static void setMode(String mode)
    {
        MODE.set(mode);
    }

    /**
     * @return the profiles in force: those whose status is production, and those whose status the
     *         mode names
     */
    public static List<ResourceProfile> getProfiles()
    {
        // A new list on each call; PROFILES itself is never handed out. Order follows the file.
        final List<ResourceProfile> profiles = new ArrayList<>();
        for (ResourceProfile profile : PROFILES)
        {
            // A null mode never matches, since equals(null) is false. Status is never null,
            // because getAttribute returns "" for an absent attribute.
            if (profile.status.equals(PRODUCTION) || profile.status.equals(MODE.get()))
            {
                profiles.add(profile);
            }
        }
        return profiles;
    }

    private static List<ResourceProfile> load(String resource)
    {
        try (InputStream in = ResourceProfileLoaderNew.class.getResourceAsStream(resource))
        {
            // Finds profile elements at any depth, in document order, which becomes the order of
            // the feed's entries.
            final NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getElementsByTagName("profile");
            final List<ResourceProfile> profiles = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++)
            {
                profiles.add(new ResourceProfile((Element) nodes.item(i)));
            }
            return profiles;
        } catch (IOException | ParserConfigurationException | SAXException e)
        {
            throw new IllegalStateException("Cannot load the resource profiles from " + resource, e);
        }
    }

    /**
     * A knowledge resource: its title, status, address template, and the contexts it fits, each a
     * scheme (a request parameter name) with the terms it accepts for it.
     */
    public static final class ResourceProfile
    {
        private final String title;
        private final String status;
        private final String address;
        private final Map<String, Set<String>> contexts = new HashMap<>();

        private ResourceProfile(Element profile)
        {
            title = text(profile, "title");
            status = profile.getAttribute("status");
            address = text(profile, "address");
            // Context elements are found at any depth within this profile.
            final NodeList nodes = profile.getElementsByTagName("context");
            for (int i = 0; i < nodes.getLength(); i++)
            {
                final Element context = (Element) nodes.item(i);
                final Set<String> terms = new HashSet<>();
                final NodeList termNodes = context.getElementsByTagName("term");
                for (int j = 0; j < termNodes.getLength(); j++)
                {
                    terms.add(termNodes.item(j).getTextContent().trim());
                }
                // A second context with the same scheme replaces the terms of the first.
                contexts.put(context.getAttribute("scheme"), terms);
            }
        }

        private static String text(Element profile, String name)
        {
            // Takes the first element of that name at any depth. A profile without one throws
            // NullPointerException, which fails loading.
            return profile.getElementsByTagName(name).item(0).getTextContent().trim();
        }

        public String getTitle()
        {
            return title;
        }

        /**
         * @return the address, with a {scheme} placeholder for each request value it takes
         */
        public String getAddress()
        {
            return address;
        }

        /**
         * @param terms - the term that the request sent under each scheme
         * @return true if, for each scheme the profile names, the request sent an accepted term
         */
        public boolean fits(Map<String, String> terms)
        {
            for (Map.Entry<String, Set<String>> context : contexts.entrySet())
            {
                // A scheme the request did not send looks up null, which no term set holds, so the
                // profile does not fit. A context with no terms fits no request.
                if (!context.getValue().contains(terms.get(context.getKey())))
                {
                    return false;
                }
            }
            return true;
        }
    }
}
