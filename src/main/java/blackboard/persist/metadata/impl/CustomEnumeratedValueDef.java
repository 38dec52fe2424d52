/*
 * Names the bean properties of CustomEnumeratedValue, matching the property names that its mapping
 * strategy binds to columns.
 */
package blackboard.persist.metadata.impl;

import blackboard.data.BbObjectDef;

/**
 * Bb objectdef for enumerated values
 */

public interface CustomEnumeratedValueDef extends BbObjectDef
{
  public static final String           LABEL = "persistentLabel";
  public static final String           STRING_VALUE = "stringValue";
  public static final String           ENUMERATED_TYPE_ID = "enumeratedAttributeTypeId";
  public static final String           EL_INDEX = "elementIndex";
  /**
   * Matches the property reached through isAvailable and setAvailable, not the field name.
   */
  public static final String           IS_AVAILABLE = "available";
}
