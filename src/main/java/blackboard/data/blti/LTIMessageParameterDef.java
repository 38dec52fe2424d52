/*
 * Property names for LTIMessageParameter's message foreign key, fixed, variable and name columns,
 * used by their @Column def attributes.
 */
package blackboard.data.blti;

import blackboard.data.IdentifiableDef;

/**
 * Definition for an LTIMessageParameter definition.
 *
 */
public interface LTIMessageParameterDef
  extends IdentifiableDef

  {
    public static final String LTI_MESSAGE_ID = "messageId";
    public static final String FIXED = "fixed";
    public static final String VARIABLE = "variable";
    public static final String NAME = "name";

  }
