package org.hl7.v3;

/**
 * A category of a knowledge request: the scheme names the request parameter, the term holds its value.
 */
public class CategoryType
{
    /**
     * Both may be null. KnowledgeRequestEngine writes them as feed attributes and uses the scheme
     * as a key when matching profiles.
     */
    private String term;
    private String scheme;

    public String getTerm()
    {
        return term;
    }

    public void setTerm(String term)
    {
        this.term = term;
    }

    public String getScheme()
    {
        return scheme;
    }

    public void setScheme(String scheme)
    {
        this.scheme = scheme;
    }
}
