package blackboard.db;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/**
 * Oracle specific SQL exception handling implementation.
 */
public class OracleDbTypeSQLExceptions implements DbTypeSQLExceptions
{

  /*
   * Oracle error codes after which the connection is considered invalid.
   */
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "AvoidUsingOctalValues",
                    justification = "Oracle error codes can start with 0")
  private static final List<Integer> _errorCodes = Arrays.asList(600,
      1611,
      1612,
      7445,
      17401,
      27102);

  /**
   * The Oracle error code for a deadlock exception.
   */
  public static final int DEADLOCK_CODE = 60;

  @Override
  public boolean connectionInvalidForException(SQLException exception)
  {
    // The int code is boxed to Integer, so contains matches by value; any code not listed leaves
    // the connection valid.
    return _errorCodes.contains(exception.getErrorCode());
  }

  @Override
  public boolean isSQLDeadlockException(SQLException exception)
  {
    // Compares the vendor error code, not the SQL state.
    return exception.getErrorCode() == DEADLOCK_CODE;
  }
}
