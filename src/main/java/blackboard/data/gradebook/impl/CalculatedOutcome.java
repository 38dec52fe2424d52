package blackboard.data.gradebook.impl;

/**
 * Outcome that keeps its own possible value, so the formatter code can treat a
 * calculated column in the same way as normal item columns.
 */
public class CalculatedOutcome extends Outcome
{
  /**
   * Possible points for a calculated column; it stays 0 until it is set.
   */
  private float _possible = 0f;

  @Override
  public String getHTMLGrade(OutcomeDefinition outcomeDefinition, OutcomeDefinitionScale scale)
  {
    // With isIgnoreUnscoredAttempts set, the grade is formatted against this outcome's own
    // possible value, falling back to the column's as getPossible(od) decides.
    if(outcomeDefinition.isIgnoreUnscoredAttempts())
    {
      return scale.getHTMLGrade(getGrade(), getScore(), getPossible(outcomeDefinition));
    }
    else
    {
      return super.getHTMLGrade(outcomeDefinition, scale);
    }
  }

  @Override
  public String getTextGrade(OutcomeDefinition outcomeDefinition, OutcomeDefinitionScale scale)
  {
    if(outcomeDefinition.isIgnoreUnscoredAttempts())
    {
      return scale.getTextGrade(getGrade(), getScore(), getPossible(outcomeDefinition));
    }
    else
    {
      return super.getTextGrade(outcomeDefinition, scale);
    }
  }

  public float getPossible()
  {
    return _possible;
  }

  public float getPossible(OutcomeDefinition od)
  {
    // The stored possible value is used only when it is not below the score; for example a score
    // of 12 against a possible of 10 falls back to the column's possible.
    if(getPossible() < getScore())
    {
      return od.getPossible();
    }

    return _possible;
  }

  public void setPossible(float possible)
  {
    _possible = possible;
  }
}
