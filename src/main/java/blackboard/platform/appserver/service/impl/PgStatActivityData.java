package blackboard.platform.appserver.service.impl;

import java.text.MessageFormat;
import java.util.Calendar;

/**
 * One row read from pg_stat_activity. Fields are set only in the constructor.
 */
public class PgStatActivityData
{
  /**
   * cancelRunningQuery unboxes this into setInt, so it must not be null there.
   */
  private Integer _pid;
  private Calendar _queryStart;
  private String _query;
  private String _state;
  private String _userName;
  private String _nodeHostAddress;

  /**
   * Construct a data structure that holds information about running SQL queries for
   * a PostgreSQL database.
   *
   * @param pid Process ID for the backend.
   * @param queryStart Date/time when the query began executing.
   * @param query The text of the query being executed.
   * @param state Current state of the process.
   * @param userName User Name for which the process is running.
   * @param nodeHostAddress Address of the Host that the process is running on.
   */
  public PgStatActivityData(Integer pid, Calendar queryStart, String query, String state, String userName, String nodeHostAddress)
  {
    _pid = pid;
    _queryStart = queryStart;
    _query = query;
    _state = state;
    _userName = userName;
    _nodeHostAddress = nodeHostAddress;
  }

  /**
   * Get the Process ID for the backend.
   *
   * @return Process ID for the backend.
   */
  public Integer getPid()
  {
    return _pid;
  }

  /**
   * Get the User Name for which the process is running.
   *
   * @return User Name for which the process is running.
   */
  public String getUserName()
  {
    return _userName;
  }

  /**
   * Get the text of the query being executed.
   *
   * @return Text of the query being executed.
   */
  public String getQuery()
  {
    return _query;
  }

  /**
   * get the address of the Node that the process is running on.
   *
   * @return Address of the Node that the process is running on.
   */
  public String getNodeHostAddress()
  {
    return _nodeHostAddress;
  }

  @Override
  public String toString()
  {
    // MessageFormat formats the pid as a number with locale grouping, for example 12345 as
    // "12,345" in English. The Calendar is printed through its own toString.
    String text = MessageFormat.format("Pid = {0}, QueryStart = {1}, Query = {2},"
            + " State = {3}, User Name = {4}, Node Host Address = {5}", _pid, _queryStart, _query, _state, _userName, _nodeHostAddress);
    return text;
  }
}
