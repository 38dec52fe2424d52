/*
 * Computes a weighted total in which each source definition contributes its score as a fraction of
 * its points possible, multiplied by its weight. Possibles accumulate as weights rather than
 * points. addAttempts lets the parent update scores first, then setupPossible adds the weight to
 * the calculated definition. When unscored attempts are ignored, setupPossible also adds the
 * weight to each member whose last attempt passes the filter and who has a score or a grade.
 * Possible starts at zero.
 */
package blackboard.data.gradebook.impl;

import blackboard.base.FilteringIterator;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class WeightedTotalHelper extends CalculatedOutcomeDefinitionHelper
{
  //see parent
  protected float getInitPossible()
  {
    return 0.0F;
  }

  //see parent
  protected float calculateScore(OutcomeDefinition nonCalcOutcomeDefinition, Outcome outcome)
  {
    float scorePercentage = 0.0F;
    float pointsPossible = nonCalcOutcomeDefinition.getPossible(); 
    // A possible of zero or less leaves the percentage at 0, so the item contributes nothing
    // instead of dividing by zero.
    if(pointsPossible > 0.0F)
    {
      scorePercentage = (float) (outcome.getScore() / (float)pointsPossible);
    }
    // For example, 8 of 10 with weight 25 gives 0.8 × 25 = 20.
    return  scorePercentage * (float)nonCalcOutcomeDefinition.getWeight();    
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
    // With this flag set, a member's possible counts only weights of items they have a score or
    // grade on.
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
    // The definition possible always grows by the weight, so weights 25 and 75 give 100.
    calculatedOutcomeDefinition.setPossible(calculatedOutcomeDefinition.getPossible()
        + nonCalculatedOutcomeDefinition.getWeight());
  }

  private void setPossible(OutcomeDefinition nonCalculatedOutcomeDefinition, CalculatedOutcome calcOutcome, Outcome nonCalcOutcome)
  {
    // Either a score or a grade adds the weight; an outcome with neither adds nothing.
    if (nonCalcOutcome.getScore(false) != null)
    {
      calcOutcome.setPossible(calcOutcome.getPossible() + nonCalculatedOutcomeDefinition.getWeight());
    }
    else if(nonCalcOutcome.getGrade() != null)
    {
      calcOutcome.setPossible(calcOutcome.getPossible() + nonCalculatedOutcomeDefinition.getWeight());
    }
  }

}
