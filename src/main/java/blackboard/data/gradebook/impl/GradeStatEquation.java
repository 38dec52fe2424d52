package blackboard.data.gradebook.impl;

/*
 * Computes scaled scores based on raw scores. Without an equation the raw score
 * is divided by the raw upper bound.
 */
public class GradeStatEquation
{
  // The raw upper score bound.
  private float  _rawUpperBound = 0;
  // True if no equation is given. In this case a default equation is used.
  private boolean _doDefaultCalc = false;
    
  /**
   * Holds the last computed value; -1 is returned until a calculation writes to it.
   */
  private float _result = -1;
  
  public GradeStatEquation(String equationStr, float rawUpperBound)
  {
    // A null or empty equation selects the default division by the upper bound.
    _doDefaultCalc = ((equationStr == null) || (equationStr.length() == 0));
    _rawUpperBound = rawUpperBound;
  }

  public float getScaledScore(float score)
  {
    if (_doDefaultCalc)
    {
      doDefaultCalc(score);
    }
    else
    {
      doCustomCalc(score);
    }

    // The result is kept in a field, so concurrent calls on one instance can see each other's
    // values.
    return _result;
  }
   
  protected void doDefaultCalc(float rawScore)
  {
    // With a zero or negative bound the previous result, initially -1, is returned unchanged.
    // Example: 30 over a bound of 40 gives 0.75.
    if (_rawUpperBound > 0)
    {
      _result = rawScore / _rawUpperBound;
    }
  }
   
  protected void doCustomCalc(float score)
  {  
    // Custom equations are not evaluated; the result is left unchanged.
  }
}
