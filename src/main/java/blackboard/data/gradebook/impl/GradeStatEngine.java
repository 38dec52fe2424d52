package blackboard.data.gradebook.impl;

/**
 * Thin wrapper that builds one equation per engine and forwards every score to it.
 */
public class GradeStatEngine
{
  private GradeStatEquation _equation = null;

  public GradeStatEngine(String equationStr, float rawUpperBound)
  {
    _equation = new GradeStatEquation(equationStr, rawUpperBound);
  }
  
  /**
   * Get the scaled score computed on the given raw score using the given equation.
   * @return The scaled score.
   */
  public float getScaledScore(float score)
  {
    return _equation.getScaledScore(score);
  }
}
