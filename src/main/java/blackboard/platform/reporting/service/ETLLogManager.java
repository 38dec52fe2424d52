package blackboard.platform.reporting.service;

import blackboard.db.BbDatabase;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * Class ETLLogManager
 */
public class ETLLogManager
{
  /**
   * Built eagerly at class load. The private constructor makes getInstance the only way to obtain
   * it.
   */
  private static final ETLLogManager INSTANCE = new ETLLogManager();

  /**
   * Upper bound for the whole stored message, prefix and ellipsis included.
   */
  private static final int ETL_LOG_MSG_MAX_LENGTH = 2000;
  private static final String ETL_LOG_MSG_ELLIPSIS = "...";

  public static final ETLLogManager getInstance() {
    return INSTANCE;
  }

  private ETLLogManager() {
  }

  /**
   * Log a message to the 'ETL_Log' internal data warehouse table.
   * If there is an error posting the log message to the data warehouse, the error is logged in the application server logs.
   *
   * @param logMessage - message to be posted in the 'ETL_Log' table.
   */
  public void postLogMessage(String logMessage)
  {
    try
    {
      // Grooming happens before the query is built, so the stored text always carries the app
      // server prefix and never exceeds the length limit.
      new ETLLogQuery(groomLogMessage(logMessage)).runInStats();
    }
    catch (PersistenceException e)
    {
      // If we can't store the log message in the data warehouse, at least log it in application server logs.
      LogServiceFactory.getInstance().logError("Error while executing 'ETL_Log_Message' procedure to post a log message.", e);
    }
  }

  /**
   * Groom the given log message.  This entails tacking on a bit of information about what the app server is (because
   * there could be many) and trimming the size of the message if it is longer than the data warehouse table will allow.
   *
   * @param logMessage the message to groom
   * @return the prefixed and possibly truncated message
   */
  private String groomLogMessage(String logMessage) {

    // We'll always prepend the given message with info about this app server.
    String msgPrefix = "(app_server: " +
                          ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.appserver.fullhostname") +
                          ") ";

    // The prefix is added before truncation, so it counts against the limit and only the tail of
    // the message is cut. A null message becomes the text "null" through string concatenation.
    logMessage = msgPrefix + logMessage;

    // If the message is too long, it will break the data warehouse table.  In that case, we'll trim it and add on
    // an ellipsis to indicate that it has been truncated.
    if (logMessage.length() > ETL_LOG_MSG_MAX_LENGTH) {
      // Example: a 2500-character groomed message keeps its first 1997 characters plus "...",
      // which is exactly 2000. A message of exactly 2000 characters is left whole.
      logMessage = logMessage.substring(0, (ETL_LOG_MSG_MAX_LENGTH - ETL_LOG_MSG_ELLIPSIS.length())) + ETL_LOG_MSG_ELLIPSIS;
    }

    return logMessage;
  }

  /**
   * Class ETLLogQuery
   *
   * Stored procedure query for posting a log message to the 'ETL_Log' data warehouse table.
   */
  private static final class ETLLogQuery extends StoredProcedureQuery
  {
    private static final String SPROC_NAME = "ETL_Log_Message";
    private static final String INPUT_PARAM_NAME_MESSAGE = "message";

    private final String _logMessage;

    /**
     * Constructor
     *
     * @param logMessage The message to be logged.
     */
    public ETLLogQuery(String logMessage)
    {
      super(SPROC_NAME);

      _logMessage = logMessage;
      addInputParameter(INPUT_PARAM_NAME_MESSAGE);
    }


    @Override
    protected void marshallParams(CallableStatement stmt)
      throws SQLException
    {
      // Index 1 matches the single input parameter registered in the constructor. Any added
      // parameter must keep the same order in both places.
      stmt.setString(1, _logMessage);
    }

    /**
     * Runs the procedure of the statistics schema (the data warehouse) of the default database.
     */
    public void runInStats() throws PersistenceException
    {
      StringBuilder name = new StringBuilder(BbDatabase.getDefaultInstance().getSchema().getStatsSchemaName());
      if (BbDatabase.getDefaultInstance().isSqlServer())
      {
        name.append(".dbo");
      }
      _strProcedureName = name.append('.').append(SPROC_NAME).toString();
      run();
    }
  }
}
