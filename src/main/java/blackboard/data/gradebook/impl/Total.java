package blackboard.data.gradebook.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.platform.BbServiceManager;

import java.util.Arrays;
import java.util.List;

/**
 * Produces the displayable total grade for one course membership. Subclasses change which
 * definition is loaded through getCalculationType and how it is prepared through setupHelper; the
 * load-and-display order stays here.
 */
public class Total
{
  private CourseMembership _courseMembership = null;

  /**
   * constructor
   *
   * @param cm a course membership object
   */
  public Total(CourseMembership cm)
  {
    _courseMembership = cm;
  }

  /**
   * Returns the formatted Total.
   *
   * @param htmlAllowed - determines whether the returned value is HTML formatted
   * @return the formatted Total
   */
  public String getTotal(boolean htmlAllowed)
  {
    // A null membership fails later, at cm.getCourseId().
    return getSpecifiedGradebookTotal(_courseMembership, htmlAllowed);
  }

  /**
   * retrieves the Total for the course
   *
   * @param cm a course membership object
   * @param htmlAllowed used to determine if the returned string is HTML
   *        formatted or text
   * @return the displayable total
   */
  protected String getSpecifiedGradebookTotal(CourseMembership cm, boolean htmlAllowed)
  {
    //  get the persistence manager
    BbPersistenceManager pm =
      BbServiceManager.getPersistenceService().getDbPersistenceManager();

    //  set up OutcomeDefinitionDbLoader
    List odList = null;
    OutcomeDefinitionDbLoader odLoader;
    try
    {
      // The loader is looked up by name, and a PersistenceException is rethrown unchecked so
      // callers need no throws clause.
      odLoader = (OutcomeDefinitionDbLoader)pm.getLoader("OutcomeDefinitionDbLoader");

    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }

    Id courseId = cm.getCourseId();

    //  get a list of OutcomeDefinitions for this course and calculation type
    try
    {
      // Only the first definition returned is used. An empty result makes the following get(0)
      // throw IndexOutOfBoundsException.
      odList = odLoader.loadByCourseIdAndCalculationType(courseId, getCalculationType());
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }

    //  we're only dealing with one OutcomeDefinition, so just grab the first one
    OutcomeDefinition odTotal = (OutcomeDefinition)odList.get(0);

    //  set up for the helper call
    List<CourseMembership> cmList = Arrays.asList(new CourseMembership[] {cm});

    //  call the setup
    setupHelper(odLoader, odTotal, cmList);

    //  get the outcomes
    Outcome[] outcomes = odTotal.getOutcomes();

    //  get the outcome
    Outcome outcome = outcomes[0];

    //  get the displayable grade
    return GradeCalculationUtil.getDisplayableGrade(outcome, odTotal, htmlAllowed);
  }

  /**
   * helper initialization method
   *
   * @param odLoader an outcome definition loader
   * @param odTotal an outcome definition
   * @param cmList a list of course membership objects
   */
  protected void setupHelper(OutcomeDefinitionDbLoader odLoader, OutcomeDefinition odTotal, List cmList)
  {
    try
    {
      // The caller reads odTotal's outcomes only after this call returns. It takes outcomes[0] as
      // the result for the single membership passed in cmList.
      new TotalHelper().setup(odLoader, odTotal, cmList);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * mapping from class to calc type
   *
   * @return CalculationType either Total or WeightedTotal
   */
  protected OutcomeDefinition.CalculationType getCalculationType()
  {
    // Override point; WeightedTotal returns WEIGHTED_TOTAL here to reuse the same flow.
    return OutcomeDefinition.CalculationType.TOTAL;
  }

}
