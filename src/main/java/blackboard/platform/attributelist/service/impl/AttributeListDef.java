/*
 * Property names used to refer to an attribute list's fields, such as its handle, type, entity key
 * and customizable flag.
 */
package blackboard.platform.attributelist.service.impl;

import blackboard.data.BbObjectDef;

public interface AttributeListDef extends BbObjectDef
{
  public String ATTRIBUTE_NAME = "attributeName";

  public String OPERATING_UNIT_ID = "operatingUnitId";

  public String IS_CUSTOMIZABLE = "customizable";

  public String ENTITY_KEY = "entityKey";

  public String HANDLE = "handle";

  public String TYPE = "type";
}
