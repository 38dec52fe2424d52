/*
 * Base of grading scales that hand conversion to a ScoreTranslator kept in _translator. Validation
 * checks raw scores against two bounds held as plain fields. Only the title lives in the inherited
 * _bbAttributes map.
 */
package blackboard.data.gradebook.impl;

import blackboard.data.BbObject;

/**
 * A grading scale that leaves the conversion of scores to its translator and accepts raw scores
 * between its lower and upper bound.
 */
public abstract class OutcomeDefinitionGenericScale extends BbObject implements IOutcomeDefinitionScale
{
  /**
   * Not set in this class; getScaledScore, getViewString and validateScoreView throw
   * NullPointerException while it is still null.
   */
  protected ScoreTranslator _translator;

  /**
   * Both bounds start at 0f until set, so validateRawScore accepts only 0.
   */
  private float _rawScoreLowerBound;

  private float _rawScoreUpperBound;

  protected OutcomeDefinitionGenericScale()
  {
    _bbAttributes.setString( "Title", (String) null );
  }

  public String getTitle()
  {
    return _bbAttributes.getString( "Title" );
  }

  public void setTitle( String title )
  {
    _bbAttributes.setString( "Title", title );
  }

  public float getScaledScore( float score )
  {
    return _translator.getScaledScore( score );
  }

  public String getViewString( float uglifiedScore )
  {
    return _translator.raw2display( uglifiedScore );
  }

  public boolean validateRawScore( float rawScore )
  {
    // An inclusive check. With bounds 0 and 100, 0 and 100 pass and 100.5 fails. NaN always fails,
    // because any comparison with NaN is false.
    return _rawScoreLowerBound <= rawScore && rawScore <= _rawScoreUpperBound;
  }

  public boolean validateScoreView( String userStringRep )
  {
    // The translator's NaN result signals text that does not convert, so any other value, even one
    // outside the bounds, counts as valid.
    return !Float.isNaN( _translator.display2raw( userStringRep ) );
  }

  public float getRawScoreUpperBound()
  {
    return _rawScoreUpperBound;
  }

  public float getRawScoreLowerBound()
  {
    return _rawScoreLowerBound;
  }

  public void setRawScoreUpperBound( float upperBound )
  {
    _rawScoreUpperBound = upperBound;
  }

  public void setRawScoreLowerBound( float lowerBound )
  {
    _rawScoreLowerBound = lowerBound;
  }
}
