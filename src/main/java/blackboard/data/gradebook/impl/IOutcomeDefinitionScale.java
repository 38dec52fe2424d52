package blackboard.data.gradebook.impl;

import blackboard.data.IBbObject;
import blackboard.persist.DataType;

/**
 * An interface to define the persisted beans of grade scales.
 *
 */
public interface IOutcomeDefinitionScale
  extends IBbObject
{
  /**
   * DataType constant for this interface.
   */
  public static final DataType DATA_TYPE =
    new DataType(IOutcomeDefinitionScale.class);


////////////////////////////////////////////////////////////////////////
// OVERRIDDEN BBOBJECT METHODS
////////////////////////////////////////////////////////////////////////
  
  public DataType getDataType();  

  
  /**
   * Returns the title of the scale.
   *
   * @return The title.
   */
  public String getTitle();


  /**
   * Sets the title of the scale.
   *
   * @param title  Title of the scale.
   */
  public void setTitle(String title);


  /**
   * Return the scaled score for the given score on this grade scale.
   * @param score   the score for this grade scale
   * @return        the scaled score for the current grade scale
   */
  public float getScaledScore(float score);


  /**
   * Return the final user visable score based on the given uglified score.
   * @param uglifiedScore   the uglified score-contains the description
   * @return                the final user visable score
   */
  public String getViewString(float uglifiedScore);


  /**
   * Validate if the given raw score is good for the grade scale.
   * @param rawScore  the raw score
   * @return True if this score is good for the grade scale.
   */
  public boolean validateRawScore(float rawScore);


  /**
   * Validate if the given UI score is good for the grade scale.
   * @param userStringRep  the string representation of the score
   * @return True if this score is good for the grade scale.
   */
  public boolean validateScoreView(String userStringRep);


  /**
   * Returns the upper limit for the current OutcomeDefinitionScale.
   *
   * @return The upper bound.
   */
  public float getRawScoreUpperBound();


  /**
   * Returns the lower limit for the current OutcomeDefinitionScale.
   *
   * @return The lower bound.
   */
  public float getRawScoreLowerBound();
  

  /**
   * Sets the upper bound of the scale for the outcome definition.
   *
   * @param upperBound upper value to set for this outcome definition scale.
   */
  public void setRawScoreUpperBound(float upperBound);
    

   /**
   * Sets the lower bound of the scale for the outcome definition.
   *
   * @param lowerBound lower value to set for this outcome definition scale.
  */
  public void setRawScoreLowerBound(float lowerBound);
}
