package edu.utah.further.subsetdb.service;

import java.sql.Timestamp;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stores the log of knowledge requests in the table REQUEST_LOG (src/main/resources/schema.sql).
 */
public class LogsDao
{
    private final JdbcTemplate jdbcTemplate;

    public LogsDao(DataSource dataSource)
    {
        // Built once over the data source; each update takes and releases its own connection
        // through the template.
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    /**
     * @param request - the request's HL7 v3 XML
     * @param ipAddress - the address of the client that sent it
     * @param organizationId - the id of the organization that the requester represents
     */
    public void saveRequest(String request, String ipAddress, String organizationId)
    {
        // The time comes from this server's clock at insert, not from the request's effectiveTime.
        // Values are bound as parameters, so the XML text is stored as is.
        jdbcTemplate.update("INSERT INTO REQUEST_LOG (REQUEST_TIME, REQUEST, IP_ADDRESS, ORGANIZATION_ID)"
            + " VALUES (?, ?, ?, ?)", new Timestamp(System.currentTimeMillis()), request, ipAddress,
            organizationId);
    }
}
