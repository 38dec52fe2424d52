/*
 * Holds the single mapping between FormAssociation objects and the pk1, entity_id and form_pk1
 * columns, registered under the name entity_form; the association loader and persister pass MAP to
 * their queries.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.FormAssociation;

public class FormAssociationDbMap
{

  public static final DbBbObjectMap MAP = new DbBbObjectMap(
      FormAssociation.class, "entity_form");

  static
  {
    MAP.addMapping(new DbIdMapping("id", FormAssociation.DATA_TYPE, "pk1",
                                   DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("entityId", "entity_id", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false));
    // The formId property is what loadByFormId filters on and deleteByFormId deletes by.
    MAP.addMapping(new DbIdMapping("formId", Form.DATA_TYPE, "form_pk1",
                                   DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

}
