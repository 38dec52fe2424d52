/*
 * Defines the string keys under which a session's fields are stored in its attribute map; the
 * session implementation reads and writes each field through these names, and its constructor
 * seeds most of them.
 */
package blackboard.platform.session.impl;

import blackboard.data.BbObjectDef;

public interface BbSessionDef extends BbObjectDef
{
  public static final String ID_HASH = "IdHash";
  public static final String ID_SHASH = "IdSHash";
  public static final String USER_ID = "UserId";
  public static final String USER_NAME = "UserName";
  public static final String BATCH_UID = "BatchUid";
  public static final String TIMESTAMP = "Timestamp";
  public static final String ONE_TIME_TOKEN = "OneTimeToken";
  /**
   * This key and the next two are the only ones here that the session constructor leaves
   * uninitialised.
   */
  public static final String SESSION_IND = "SessionInd";
  public static final String SESSION_VAL = "SessionVal";
  public static final String SESSION_REF = "SessionRef";

  // Children
  public static final String USER = "User";

  // Source Keys Foreign Key Relationships
  public static final String USER_ID_SOS_PK2 = "UserIdPk2";
}
