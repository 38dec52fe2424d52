package blackboard.data.gradebook.impl;

/**
 * A symbol of a tabular scale: the range of raw scores it is shown for (both ends included) and
 * the raw score it stands for when entered.
 */
public class SymbolDefinition
{
  private final String _symbol;
  private final float _lowerBound;
  private final float _upperBound;
  private final float _absoluteTranslation;

  public SymbolDefinition( String symbol, float lowerBound, float upperBound, float absoluteTranslation )
  {
    _symbol = symbol;
    _lowerBound = lowerBound;
    _upperBound = upperBound;
    _absoluteTranslation = absoluteTranslation;
  }

  public String getSymbol()
  {
    return _symbol;
  }

  public float getAbsoluteTranslation()
  {
    return _absoluteTranslation;
  }

  public boolean inRange( float rawScore )
  {
    return _lowerBound <= rawScore && rawScore <= _upperBound;
  }
}
