package blackboard.platform.security;

import blackboard.data.BbObjectDef;

/**
 * This object defines the attributes that make up the SystemRole
 * bb-object.
 *
 **/
public interface SystemRoleDef extends BbObjectDef
{
  /*** ATTRIBUTE: Description ***/
  static final String DESCRIPTION = "Description";
  /*** ATTRIBUTE: Name ***/
  static final String NAME = "Name";
  /*** ATTRIBUTE: Identifier ***/
  static final String IDENTIFIER = "Identifier";
    /*** ATTRIBUTE: IsRemovable ***/
  static final String IS_REMOVABLE = "IsRemovable";

}
