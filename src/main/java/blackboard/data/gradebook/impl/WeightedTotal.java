package blackboard.data.gradebook.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.GradeBookSettingsDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.platform.BbServiceManager;

import java.util.List;

/**
 * Only the calculation type and the helper used to prepare the definition differ from Total;
 * loading and display are inherited.
 */
public class WeightedTotal extends Total
{

  /**
   * constructor
   *
   * @param cm a course membership object
   */
  public WeightedTotal(CourseMembership cm)
  {
    super(cm);
  }

  /**
   * helper initialization method
   *
   * @param odLoader an outcome definition loader
   * @param odTotal an outcome definition
   * @param cmList a list of course membership objects
   */
  @Override
  protected void setupHelper(OutcomeDefinitionDbLoader odLoader, OutcomeDefinition odTotal, List cmList)
  {
    //  get the persistence manager
    BbPersistenceManager pm =
      BbServiceManager.getPersistenceService().getDbPersistenceManager();

    //  get the GradeBookSettings object
    GradeBookSettings gradeBookSettings = null;
    try
    {
      GradeBookSettingsDbLoader gradeBookSettingsLoader =
        (GradeBookSettingsDbLoader)pm.getLoader("GradeBookSettingsDbLoader");
      // Settings are loaded for the definition's course, which is the membership's course because
      // Total loads definitions by that course id. A null result would make getWeightType throw
      // NullPointerException.
      gradeBookSettings = gradeBookSettingsLoader.loadByCourseId(odTotal.getCourseId());
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }

    // based on whether the weight type is set to ITEM or CATEGORY we take different paths
    // get the weight type and do it based on setting
    if (gradeBookSettings.getWeightType() == GradeBookSettings.WeightType.ITEM)
    {
      //  call the setup helper
      try
      {
        new WeightedTotalHelper().setup(odLoader, odTotal, cmList);
      }
      catch (PersistenceException e)
      {
        throw new RuntimeException(e);
      }
    }
    else if (gradeBookSettings.getWeightType() == GradeBookSettings.WeightType.CATEGORY)
    {
      // Falls through silently for any weight type other than ITEM or CATEGORY. No helper runs
      // then, and the caller reads the outcomes as loaded.
      try
      {
        new WeightedTotalByCategoryHelper().setup(odLoader, odTotal, cmList);
      }
      catch (PersistenceException e)
      {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * mapping from class to calc type
   *
   * @return CalculationType this is to return WeightedTotal
   */
  @Override
  protected OutcomeDefinition.CalculationType getCalculationType()
  {
    // Makes the inherited load pick weighted-total definitions instead of plain totals.
    return OutcomeDefinition.CalculationType.WEIGHTED_TOTAL;
  }


}
