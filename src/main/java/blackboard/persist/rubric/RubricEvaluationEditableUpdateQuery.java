/*
 * Builds an SQL update that sets editable_ind on every rubric_eval row linked to a given rubric
 * through rubric_link. prepareParamObjectList builds the parameter list, and the constructor
 * passes it with the SQL to BaseRubricModificationQuery.
 */
package blackboard.persist.rubric;

import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;

public class RubricEvaluationEditableUpdateQuery extends BaseRubricModificationQuery
{
  /**
   * For example, editable false with rubric id R sets editable_ind to false on each evaluation
   * whose rubric_link_pk1 is a rubric_link row with rubric_pk1 equal to R.
   */
  private static final String SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_SOG_ID =
    "UPDATE rubric_eval " +
    " SET editable_ind = ? " +
    " WHERE rubric_link_pk1 IN " + 
    " (SELECT pk1 FROM rubric_link " + 
    " WHERE rubric_pk1 = ?)";
  
  /**
   * Basic constructor.
   * <p>
   * @param paramObjs
   *          The list of parameter objects from which the concrete SQL
   *          statement will be built
   */
  public RubricEvaluationEditableUpdateQuery(List<ParameterObject> paramObjs)
  {
    super(SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_SOG_ID, paramObjs);
  }
  
  /**
   * The boolean is added first and the id second, matching the order of the two placeholders;
   * swapping them would bind the values to the wrong places.
   */
  public static List<ParameterObject> prepareParamObjectList(boolean editable, Id rubricId)
  {
    List<ParameterObject> paramObjs = new ArrayList<ParameterObject>();
    ParameterObject obj = new ParameterObject(ParameterDataType.BOOLEAN, editable);
    paramObjs.add(obj);
    obj = new ParameterObject(ParameterDataType.ID, rubricId);
    paramObjs.add(obj);
    return paramObjs;
  }
}
