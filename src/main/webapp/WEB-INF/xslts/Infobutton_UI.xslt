<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the engine's Atom feed into an HTML page of links to the knowledge resources -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:atom="http://www.w3.org/2005/Atom" exclude-result-prefixes="atom">
    <xsl:output method="html" encoding="UTF-8"/>

    <xsl:template match="/">
        <html>
            <head>
                <title>Knowledge resources</title>
            </head>
            <body>
                <h1>Knowledge resources</h1>
                <xsl:choose>
                    <xsl:when test="atom:feed/atom:entry">
                        <ul>
                            <xsl:for-each select="atom:feed/atom:entry">
                                <li><a href="{atom:link/@href}"><xsl:value-of select="atom:title"/></a></li>
                            </xsl:for-each>
                        </ul>
                    </xsl:when>
                    <xsl:otherwise>
                        <p>No knowledge resource fits this request.</p>
                    </xsl:otherwise>
                </xsl:choose>
            </body>
        </html>
    </xsl:template>
</xsl:stylesheet>
