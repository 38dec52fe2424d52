/*
 * Builds a plain points total in which each non-calculated definition contributes its raw outcome
 * score and its points possible. addAttempts first lets the parent update scores, then
 * setupPossible adds the source's possible to the calculated definition. When unscored attempts
 * are ignored, setupPossible also adds it to each member's calculated outcome that passes the
 * last-attempt filter and has a score or a grade. Possible starts at zero, so the total's possible
 * is exactly the sum of what setupPossible adds.
 */
package blackboard.data.gradebook.impl;

import blackboard.base.FilteringIterator;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TotalHelper extends CalculatedOutcomeDefinitionHelper
{
  protected void addAttempts(OutcomeDefinition calculatedOutcomeDefinition, OutcomeDefinition nonCalculatedOutcomeDefinition)
  {
    //updates scores
    super.addAttempts(calculatedOutcomeDefinition, nonCalculatedOutcomeDefinition);
    
    //update possibles
    setupPossible(calculatedOutcomeDefinition, nonCalculatedOutcomeDefinition);   
  }
    
  //see parent
  protected float calculateScore(OutcomeDefinition outcomeDefinition, Outcome outcome)
  {
    // The score is used unscaled, so items scored 8 of 10 and 15 of 20 contribute 8 and 15, not
    // percentages.
    return outcome.getScore();
  }

  protected float getInitPossible()
  {
    return 0.0F;
  }

  private void setupPossible(OutcomeDefinition calculatedOutcomeDefinition, OutcomeDefinition nonCalculatedOutcomeDefinition) 
  {
    // With this flag set, each member's possible grows only for items they have a score or grade
    // on; without it, only the definition-level possible grows.
    if(calculatedOutcomeDefinition.isIgnoreUnscoredAttempts())
    {
      Outcome[] nonCalcOutcomes = nonCalculatedOutcomeDefinition.getOutcomes(true);
      List<Outcome> nonCalcOutcomesList = Arrays.asList(nonCalcOutcomes);
      // Only outcomes the last-attempt-status filter accepts reach setPossible.
      @SuppressWarnings("unchecked") Iterator<Outcome> i = new FilteringIterator<Outcome>(nonCalcOutcomesList.iterator(), new IsOutcomeLastAttemptStatusCompleteFilter(true));
      while (i.hasNext())
      {
        Outcome nonCalcOutcome = i.next();
        CalculatedOutcome calcOutcome = getOutcome(calculatedOutcomeDefinition, nonCalcOutcome.getCourseMembershipId());
        setPossible(nonCalculatedOutcomeDefinition, calcOutcome, nonCalcOutcome);
      }
    }
    // The definition-level possible always grows by the full source possible, whatever the flag:
    // items worth 10 and 20 give 30.
    calculatedOutcomeDefinition.setPossible(calculatedOutcomeDefinition.getPossible()
        + nonCalculatedOutcomeDefinition.getPossible());
  }

  private void setPossible(OutcomeDefinition nonCalculatedOutcomeDefinition, CalculatedOutcome calcOutcome, Outcome nonCalcOutcome)
  {
    // Both branches add the same amount, so either a score or a grade counts; an outcome with
    // neither adds nothing. For example, a grade-only outcome on a 20-point item adds 20.
    if (nonCalcOutcome.getScore(false) != null)
    {
      calcOutcome.setPossible(calcOutcome.getPossible() + nonCalculatedOutcomeDefinition.getPossible());
    }
    else if(nonCalcOutcome.getGrade() != null)
    {
      calcOutcome.setPossible(calcOutcome.getPossible() + nonCalculatedOutcomeDefinition.getPossible());
    }
  }
}
