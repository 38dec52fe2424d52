/*
 * Property names of SessionKey that match the def values on its columns; the DAO uses them in
 * query conditions.
 */
package blackboard.platform.session.impl;

import blackboard.data.BbObjectDef;

public interface SessionKeyDef extends BbObjectDef
{
  public static final String NAME = "SessionInd";
  public static final String SHORT_VAL = "SessionVal";
  public static final String LONG_VAL = "SessionLongVal";
  public static final String SESSION_ID = "SessionRef";
}
