package blackboard.data.gradebook.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fills a calculated (total) column. Every course member gets a CalculatedOutcome; each
 * non-calculated column then adds, for every member, an attempt holding that column's share of
 * the total, which the calculated outcome sums as its score. Subclasses decide the share and keep
 * the points possible.
 */
public abstract class CalculatedOutcomeDefinitionHelper
{
  /**
   * Calculates the column over all non-calculated columns of its course.
   */
  public void setup(OutcomeDefinitionDbLoader odLoader, OutcomeDefinition calculatedOutcomeDefinition,
                    List<CourseMembership> courseMemberships) throws PersistenceException
  {
    List<OutcomeDefinition> nonCalculated =
        odLoader.loadByCourseIdAndCalculationType(calculatedOutcomeDefinition.getCourseId(),
                                                  OutcomeDefinition.CalculationType.NON_CALCULATED);
    setup(calculatedOutcomeDefinition, nonCalculated.iterator(), courseMemberships);
  }

  /**
   * Calculates the column over the given non-calculated columns for the given members.
   */
  public void setup(OutcomeDefinition calculatedOutcomeDefinition,
                    Iterator<OutcomeDefinition> nonCalculatedOutcomeDefinitionIterator,
                    List<CourseMembership> courseMemberships)
  {
    calculatedOutcomeDefinition.setPossible(getInitPossible());

    List<Outcome> outcomes = new ArrayList<Outcome>();
    for (CourseMembership courseMembership : courseMemberships)
    {
      CalculatedOutcome outcome = new CalculatedOutcome();
      outcome.setCourseMembershipId(courseMembership.getId());
      outcome.setOutcomeDefinitionId(calculatedOutcomeDefinition.getId());
      outcome.addOutcomeDefinition(calculatedOutcomeDefinition);
      outcome.setPossible(getInitPossible());
      outcomes.add(outcome);
    }
    calculatedOutcomeDefinition.setOutcomes(outcomes);

    while (nonCalculatedOutcomeDefinitionIterator.hasNext())
    {
      addAttempts(calculatedOutcomeDefinition, nonCalculatedOutcomeDefinitionIterator.next());
    }
  }

  /**
   * Adds the non-calculated column's share to the calculated outcome of each of its students.
   */
  protected void addAttempts(OutcomeDefinition calculatedOutcomeDefinition, OutcomeDefinition nonCalculatedOutcomeDefinition)
  {
    for (Outcome outcome : nonCalculatedOutcomeDefinition.getOutcomes(true))
    {
      CalculatedOutcome calculatedOutcome = getOutcome(calculatedOutcomeDefinition, outcome.getCourseMembershipId());
      if (calculatedOutcome != null)
      {
        Attempt attempt = calculatedOutcome.createAttempt();
        attempt.setScore(calculateScore(nonCalculatedOutcomeDefinition, outcome));
        attempt.setStatus(IAttempt.Status.COMPLETED);
      }
    }
  }

  /**
   * The calculated outcome of a course member; null for a member the column is not calculated
   * for.
   */
  protected CalculatedOutcome getOutcome(OutcomeDefinition calculatedOutcomeDefinition, Id courseMembershipId)
  {
    try
    {
      return (CalculatedOutcome) calculatedOutcomeDefinition.findOutcome(courseMembershipId);
    }
    catch (NoSuchOutcomeException e)
    {
      return null;
    }
  }

  /**
   * The share of the total that one outcome of a non-calculated column contributes.
   */
  protected abstract float calculateScore(OutcomeDefinition nonCalculatedOutcomeDefinition, Outcome outcome);

  /**
   * The points possible a calculated column and its outcomes start from.
   */
  protected abstract float getInitPossible();
}
