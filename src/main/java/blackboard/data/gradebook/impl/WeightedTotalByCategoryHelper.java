/*
 * Computes a weighted total in which each non-calculated definition contributes its score fraction
 * times its weight, and possibles are summed as weights rather than points. The three-argument
 * setup loads the course's categories through the persistence manager's loader and passes them to
 * the four-argument setup. That setup stores them in _outcomeDefCategories and then runs the
 * parent's setup. The score calculation shown does not read the stored categories. addAttempts
 * runs the parent's score update first, then setupPossible adds weights to the definition and,
 * when unscored attempts are ignored, to each qualifying member's calculated outcome.
 */
package blackboard.data.gradebook.impl;

import blackboard.base.FilteringIterator;
import blackboard.data.course.CourseMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.OutcomeDefinitionCategoryDbLoader;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Calculates weighted totals for outcome definitions grouped in categories.
 */
public class WeightedTotalByCategoryHelper extends CalculatedOutcomeDefinitionHelper
{
  /**
   * Null until the four-argument setup assigns it.
   */
  List<OutcomeDefinitionCategory> _outcomeDefCategories = null;
  
  /**
   * stores the categories, then sets up the calculated outcome def
   */
  public final void setup(OutcomeDefinition calculatedOutcomeDefinition, Iterator<OutcomeDefinition> nonCalculatedOutcomeDefinitionIterator, List<OutcomeDefinitionCategory> outcomeDefCategories, List<CourseMembership> courseMemberships)
  {
    _outcomeDefCategories = outcomeDefCategories;
    // The categories are stored first so they are already in place when the parent's setup runs.
    super.setup(calculatedOutcomeDefinition, nonCalculatedOutcomeDefinitionIterator, courseMemberships);
  }

  /**
   * loads the course's outcome definition categories, then sets up the calculated outcome def
   */

  public void setup(OutcomeDefinition calculatedOutcomeDefinition, Iterator<OutcomeDefinition> nonCalculatedOutcomeDefinitionIterator,
      List<CourseMembership> courseMemberships)
    
  {
    // The categories are loaded for the course of the calculated definition.
    Id courseId = calculatedOutcomeDefinition.getCourseId();
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    List<OutcomeDefinitionCategory> outcomeDefinitionCategories;
    try
    {
      OutcomeDefinitionCategoryDbLoader odcLoader = (OutcomeDefinitionCategoryDbLoader)pm.getLoader("OutcomeDefinitionCategoryDbLoader");
      outcomeDefinitionCategories = odcLoader.loadByCourseId(courseId);
    }
    catch (PersistenceException e)
    {
      // The checked failure is rethrown unchecked, so a load error aborts setup before any
      // categories are stored.
      throw new RuntimeException(e);
    }
    setup(calculatedOutcomeDefinition,
              nonCalculatedOutcomeDefinitionIterator,
              outcomeDefinitionCategories,
              courseMemberships);
  }
  
  //see parent
  protected float getInitPossible()
  {
    return 0.0F;
  }

  protected float calculateScore(OutcomeDefinition nonCalcOutcomeDef, Outcome outcome)
  {
    float catPoints = 0.0F;
    float catCount = 0.0F; 
    float score = 0.0F;
    // Only scorable definitions with a positive possible contribute; otherwise catCount stays 0,
    // the score stays 0, and division by zero is avoided.
    if(nonCalcOutcomeDef.isScorable() == true && nonCalcOutcomeDef.getPossible() > 0.0F )
    {
      catCount += 1.0F;
      catPoints += outcome.getScore() / (float)nonCalcOutcomeDef.getPossible();
    }
    
    if(catCount > 0.0F )
    {
      // catCount is at most 1, so the fraction is never averaged. For example, 15 of 20 with
      // weight 30 gives 0.75 × 30 = 22.5.
      score = catPoints * nonCalcOutcomeDef.getWeight();
    }
  
    return score;  
  }

  protected void addAttempts(OutcomeDefinition calculatedOutcomeDefinition, OutcomeDefinition nonCalculatedOutcomeDefinition)
  {
    //updates scores
    super.addAttempts(calculatedOutcomeDefinition, nonCalculatedOutcomeDefinition);
    
    //update possibles
    setupPossible(calculatedOutcomeDefinition, nonCalculatedOutcomeDefinition);
    
  }
  
  private void setupPossible(OutcomeDefinition calculatedOutcomeDefinition, OutcomeDefinition nonCalculatedOutcomeDefinition) 
  {
    if(calculatedOutcomeDefinition.isIgnoreUnscoredAttempts())
    {
      Outcome[] nonCalcOutcomes = nonCalculatedOutcomeDefinition.getOutcomes(true);
      List<Outcome> nonCalcOutcomesList = Arrays.asList(nonCalcOutcomes);
      @SuppressWarnings("unchecked") Iterator<Outcome> i = new FilteringIterator<Outcome>(nonCalcOutcomesList.iterator(), new IsOutcomeLastAttemptStatusCompleteFilter(true));
      while (i.hasNext())
      {
        Outcome nonCalcOutcome = i.next();
        CalculatedOutcome calcOutcome = getOutcome(calculatedOutcomeDefinition, nonCalcOutcome.getCourseMembershipId());
        setPossible(nonCalculatedOutcomeDefinition, calcOutcome, nonCalcOutcome);
      }
    }
    // The definition possible is the running sum of weights, so items weighted 30 and 70 give 100.
    calculatedOutcomeDefinition.setPossible(calculatedOutcomeDefinition.getPossible()
        + nonCalculatedOutcomeDefinition.getWeight());
  }

  private void setPossible(OutcomeDefinition nonCalculatedOutcomeDefinition, CalculatedOutcome calcOutcome, Outcome nonCalcOutcome)
  {
    // A scored outcome graded "!" fails this test but falls to the next branch. Its grade is
    // non-null, so it still adds the same weight.
    if (nonCalcOutcome.getScore(false) != null  &&
        !"!".equals(nonCalcOutcome.getGrade())) //a score with the "!" grade is not counted here
    {
      calcOutcome.setPossible(calcOutcome.getPossible() + nonCalculatedOutcomeDefinition.getWeight());
    }
    else if(nonCalcOutcome.getGrade() != null)
    {
      calcOutcome.setPossible(calcOutcome.getPossible() + nonCalculatedOutcomeDefinition.getWeight());
    }
  }
}
