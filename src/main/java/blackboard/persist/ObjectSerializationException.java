package blackboard.persist;

import java.sql.SQLException;

/**
 * Exception for use when an object can not be serialized.
 */
public class ObjectSerializationException extends SQLException
  {

  /**
   * Constructs a new exception with the specified message.
   *
   * @param msg
   *          String describing message.
   */
  public ObjectSerializationException(String msg)
    {
    // Extends SQLException, not PersistenceException, so it travels with JDBC errors.
    super(msg);
    }

  }
