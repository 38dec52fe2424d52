/*
 * Declares how Step objects map onto the step table: id to pk1, Title to title, FormId to form_pk1
 * and Order to display_order. The property names registered here are the ones StepDbLoaderImpl and
 * StepDbPersisterImpl pass to their where and delete queries, so renaming one breaks those
 * lookups.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.Step;

public class StepDbMap
{

  /**
   * The static block below fills this shared map once, when the class is loaded.
   */
  public static final DbBbObjectMap MAP = new DbBbObjectMap(Step.class, "step");

  static {

    // id
    MAP.addMapping(new DbIdMapping("id", Step.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Title
    MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // FormId
    MAP.addMapping(new DbIdMapping("FormId", Form.DATA_TYPE, "form_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Order
    MAP.addMapping(new DbIntegerMapping("Order", "display_order", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

  }

}
