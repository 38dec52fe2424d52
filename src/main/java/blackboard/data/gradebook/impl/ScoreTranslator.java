package blackboard.data.gradebook.impl;

/**
 * Converts between raw scores and the values a grading scale shows for them.
 */
public interface ScoreTranslator
{
  /**
   * The value shown for a raw score; null when the scale has none for it.
   */
  public String raw2display(float rawScore);

  /**
   * The score on the scale for a raw score.
   */
  public float getScaledScore(float rawScore);

  /**
   * The raw score a shown value stands for; NaN when the value is not on the scale.
   */
  public float display2raw(String displayScore);
}
