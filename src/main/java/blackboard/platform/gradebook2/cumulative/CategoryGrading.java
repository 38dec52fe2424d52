/*
 * Computes one student's grade for a single gradebook category, as either a sum or an average of
 * the category's grade items. evaluate gets the category's item ids and the student's grade map
 * from BookDataForCumulativeGrading and turns each counted item into a Result. It then either
 * picks the highest or lowest result, or drops the configured number of high and low results,
 * before summing or averaging. The constructor used sets the mode: the one taking a proportional
 * flag builds an averaging grading, and the other builds a summing one. Instances hold only
 * configuration, so one object can evaluate any number of students.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeWithAttemptScore;
import blackboard.platform.gradebook2.GradebookType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Calculates a final grade based on a set of rules for a category of grades
 */
public class CategoryGrading implements CumulativeGrading
{
  /**
   * HIGHEST and LOWEST return a single result and bypass the drop counts, while DEFAULT sums or
   * averages.
   */
  public enum Settings
  {
    DEFAULT,
    LOWEST,
    HIGHEST
  }

  private Id categoryId;
  /**
   * Null means items from every grading period are counted.
   */
  private Id gradingPeriodId;
  private boolean proportional;
  private Settings settings = Settings.DEFAULT;
  private int lowDrop, highDrop;
  private boolean running;
  /**
   * True for averaging and false for summing; it is also passed negated to isGradeItem to choose
   * which items count.
   */
  private boolean average;

  public CategoryGrading(Id categoryId, Id gradingPeriodId, boolean running, boolean proportional, Settings settings, int low, int high)
  {
        this.categoryId = categoryId;
        this.settings = settings;
        this.lowDrop = low;
        this.highDrop = high;
        this.proportional = proportional;
        this.running = running;
        this.average = true;
        this.gradingPeriodId = gradingPeriodId;
  }

  public CategoryGrading(Id categoryId, Id gradingPeriodId, boolean running, Settings settings, int dropLow, int dropHigh)
  {
    this.average = false;
    this.categoryId = categoryId;
    this.running = running;
    this.gradingPeriodId = gradingPeriodId;
    this.settings = settings;
    this.lowDrop = dropLow;
    this.highDrop = dropHigh;
  }

  public Result evaluate(Id studentId, BookDataForCumulativeGrading bookData, Set<Id> previousItemIds)
  {
    List<Id> categoryItemIds = bookData.getCategoryGradeItems(categoryId);
    Map<Id, GradeWithAttemptScore> studentScores = bookData.getByStudent(studentId);
    int numOfItem = 0;
    List<Result> results = new ArrayList<Result>();

    for(Id itemId : categoryItemIds)
    {
      GradableItem item = bookData.getItem(itemId);
      if (item.isGradeItem(!average))
      {
        if ( (gradingPeriodId != null) && (!gradingPeriodId.equals(item.getGradingPeriodId())))
        {
          continue;
        }
        GradeWithAttemptScore score = null;
        if (studentScores != null)
        {
           score = studentScores.get(item.getId());
        }

        // Null grades are counted as zeros only when not running
        if ((score != null) && (score.getScoreValue() != null) && (!score.isExempt()))
        {
          results.add(new Result(score.getScoreValue(), item.getPoints()));
        }
        else if (!running && (score == null || !score.isExempt()))
        {
          results.add(new Result(0d, item.getPoints()));
        }
        numOfItem++;
      }
    }

    if(results.isEmpty())
    {
      return null;
    }

    // Special behavior for high/low drops
    if(settings == Settings.HIGHEST)
    {
      // max and min compare raw scores, so 15 of 50 beats 8 of 10 even though its ratio is lower.
      return max(results, average);
    }
    if(settings == Settings.LOWEST)
    {
      return min(results, average);
    }

    // Number of results will be less if any of them were ignored
    if ((lowDrop + highDrop > 0))
    {
       if(results.size() <= lowDrop + highDrop)
      {
        return null;
      }

      // Need to sort to determine the drops; averages use the natural order, sums sort on the scores
      if(average)
      {
        Collections.sort(results);
      }
      else
      {
        Collections.sort(results, new Result.ScoreComparator());
      }
      if(highDrop > 0)
      {
        dropHighest(results);
      }
      if(lowDrop > 0)
      {
        dropLowest(results);
      }
    }

    if (results.isEmpty())
    {
      return null;
    }

    if(!average)
    {
      return computeSum(results);
    }

    return computeAverage(results);
  }

  /**
   * Adds scores and points separately, so 8 of 10 plus 15 of 20 gives 23 of 30.
   */
  private Result computeSum(List<Result> results)
  {
    double sum = 0.0;
    double points = 0.0;
    for (Result result : results)
    {
      sum += result.getScore();
      points += result.getPointsPossible();
    }
    return new Result(sum, points);
  }

  /**
   * Proportional mode divides total score by total points, and equal mode averages the normalized
   * scores. The ratio is then scaled to the mean points possible: 8 of 10 and 15 of 20 in
   * proportional mode give 23/30 of 15, that is 11.5 of 15.
   */
  private Result computeAverage(List<Result> results)
  {
    double sum = 0.0;
    double avgRatio = 0.0;
    double pointsPossible = 0.0;
    for(Result result : results)
    {
      if(proportional)
      {
        sum += result.getScore();
        avgRatio += result.getPointsPossible();
      }
      else
      {
        sum += result.getNormalizedScore();
        avgRatio += 1.0;
      }
      pointsPossible += result.getPointsPossible();
    }

    // Spread the points evenly among all items - note that it vaild for both
    // proportional and "equal" weight since the point averaging work makes equal
    // weighting act as proportional
    pointsPossible = pointsPossible / (double)results.size();

    return new Result(sum / avgRatio * pointsPossible, pointsPossible);
  }


  // Assumes these are sorted in natural score order
  private void dropLowest(List<Result> results)
  {
    for(int i = 0; i < lowDrop; i++)
    {
      results.remove(0);
    }
  }

  // Assumes results are sorted in natural order (by score)
  private void dropHighest(List<Result> results)
  {
    for(int i = 0; i < highDrop; i++)
    {
      results.remove(results.size() - 1);
    }
  }

  /**
   * When averaging, the chosen result is reported as its normalized score times 100, out of 100
   * points, instead of with its own points.
   */
  private Result min(List<Result> results, boolean asAverage)
  {
    Result min = results.get(0);
    for( Result result : results)
    {
      if (min.getScore() > result.getScore())
      {
        min = result;
      }
    }
    
    if(!asAverage)
    {
      return min;
    }

    return new Result(min.getNormalizedScore() * 100.0, 100.0);
  }

  private Result max(List<Result> results, boolean asAverage)
  {
    Result max = results.get(0);
    for( Result result : results)
    {
      if (max.getScore() < result.getScore())
      {
        max = result;
      }
    }

    if(!asAverage)
    {
      return max;
    }

    return new Result(max.getNormalizedScore() * 100.0, 100.0);
  }

  /**
   * Shows the category title, or ? when the book has no such category.
   */
  public String toLocaleString(BookData bookData)
  {
    GradebookType cat = bookData.getGradebookType(categoryId);
    if(cat == null)
    {
      return "?";
    }
    return cat.getTitle();
  }
}
