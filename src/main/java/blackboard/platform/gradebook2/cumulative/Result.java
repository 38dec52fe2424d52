/*
 * Holds one computed grade as a score plus its points possible, with flags for a missing score and
 * an exempt result. The formula classes in this package return it from evaluate and read the
 * normalized score when they combine child results. Ordering is available by normalized score
 * (compareTo, min, max) or by raw score with missing scores first (ScoreComparator).
 */
package blackboard.platform.gradebook2.cumulative;

import java.util.Comparator;
import java.util.List;

public class Result implements Comparable<Result>
{
  private double score = 0;
  private double pointsPossible;
  private boolean nullScore = true;
  private boolean exempt = false;

  /**
   * The no-argument form builds an exempt result with no score and zero points possible.
   */
  public Result()
  {
    exempt = true;
  }
  
  /**
   * A null score leaves score at 0 and keeps nullScore true, so callers must check isNullScore
   * before trusting getScore.
   */
  public Result(Double score, double pointsPossible)
  {
    if (score != null)
      this.score = score.doubleValue();
    this.pointsPossible = pointsPossible;
    nullScore = (score == null);
  }

  public double getPointsPossible()
  {
    return pointsPossible;
  }

  public void setPointsPossible(double pointsPossible)
  {
    this.pointsPossible = pointsPossible;
  }

  public double getScore()
  {
    return score;
  }

  public void setScore(double score)
  {
    this.nullScore = false;
    this.score = score;
  }

  /**
   * Gives the score as a fraction of points possible, for example 45 out of 50 is 0.9; zero points
   * possible yields 0 instead of dividing by zero.
   */
  public double getNormalizedScore()
  {
    return pointsPossible == 0? 0 : score/pointsPossible;
  }

  public int compareTo(Result o)
  {
    double myScore = getNormalizedScore();
    double otherScore = o.getNormalizedScore();
    if (myScore == otherScore)
      return 0;
    else if (myScore > otherScore)
      return 1;
    else
      return -1;
  }

  public boolean isNullScore()
  {
    return nullScore;
  }

  public void setNullScore(boolean nullScore)
  {
    this.nullScore = nullScore;
  }

  /**
   * The list must hold at least one result, because get(0) throws on an empty list; on ties the
   * earliest result is kept because the comparison is strict.
   */
  public static Result min(List<Result> list)
  {
    Result min = list.get(0);
    for (Result result : list)
    {
      if (min.getNormalizedScore() > result.getNormalizedScore())
        min = result;
    }
    return min;
  }

  public static Result max(List<Result> list)
  {
    Result max = list.get(0);
    for (Result result : list)
    {
      if (max.getNormalizedScore() < result.getNormalizedScore())
        max = result;
    }
    return max;
  }
  
  public boolean isExempt()
  {
    return exempt;
  }
  
  public void setExempt(boolean exempt)
  {
    this.exempt = exempt;
  }
  
  /**
   * Orders by raw score rather than normalized score, placing results with a null score before any
   * scored result.
   */
  static class ScoreComparator implements Comparator<Result>
  {
    public int compare(Result r1, Result r2)
    {
      if (r1.nullScore && r2.nullScore)
        return 0;
      if (r1.nullScore)
        return -1;
      if (r2.nullScore)
        return 1;
      return Double.compare(r1.score, r2.score);
    }
  }
}
