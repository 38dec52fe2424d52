/*
 * Declares the "label" and "value" property names for enumerated attribute value definitions.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.data.IdentifiableDef;

public interface EnumeratedAttributeValueDef extends IdentifiableDef
{
  public static final String LABEL = "label";

  public static final String VALUE = "value";
}
