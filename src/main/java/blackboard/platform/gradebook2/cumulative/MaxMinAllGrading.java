package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeWithAttemptScore;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.Map;
import java.util.Set;

/**
 * Picks the highest or lowest percentage among all grade items, optionally within one grading
 * period.
 */
public class MaxMinAllGrading implements CumulativeGrading
{
  private boolean max;
  private Id gradingPeriod;
  private boolean running;
  
  public MaxMinAllGrading(boolean max, Id gradingPeriod, boolean running)
  {
    this.max = max;
    this.gradingPeriod = gradingPeriod;
    this.running = running;
  }

  public Result evaluate(Id studentId, BookDataForCumulativeGrading bookData, Set<Id> previousItemIds)
  {
    double maxmin = 0.0;
    double points = 0.0;
    Map<Id, GradeWithAttemptScore> studentScores = bookData.getByStudent(studentId);
    for(GradableItem item : bookData.getGradableItems())
    {
      if(!item.isGradeItem(false))
      {
        continue;
      }
      
      if ( (gradingPeriod != null) && (!gradingPeriod.equals(item.getGradingPeriodId())))
      {
        continue;
      }

      GradeWithAttemptScore grade = null;
      if (studentScores != null)
      {
         grade = studentScores.get(item.getId());
      }

      if (isIgnored(bookData, grade, running))
      {
        continue;
      }
      
      // Blank scores that are not ignored, only in non-running mode, count as zero.
      double currentGrade = (grade != null && grade.getScoreValue() != null) ? grade.getScoreValue() : 0.0;
      // Zero points means nothing is chosen yet; an item worth zero points is therefore replaced
      // by the next one.
      if(points == 0.0)
      {
        // First one
        maxmin = currentGrade;
        points = item.getPoints();
      }
      else
      {
        if(max)
        {
          // Maximum never chooses a blank grade after the first item, while minimum picks it up as
          // zero.
          if(grade != null && grade.getScoreValue() != null && grade.getScoreValue() / item.getPoints() > maxmin / points)
          {
            maxmin = grade.getScoreValue();
            points = item.getPoints();
          }
        }
        else
        {
          if(currentGrade / item.getPoints() < maxmin / points)
          {
            maxmin = currentGrade;
            points = item.getPoints();
          }          
        }
      }
    }
    
    // If points are still 0 then there were no valid items
    if(points == 0.0)
    {
      return null;
    }

    return new Result(maxmin, points);
  }
  
  /**
   * Checks to see if this grade should be ignored based on the state of the grade and the status of the grade
   * while running
   *
   * @param grade The grade to check
   * @param running Whether this is a running grade
   * @return Whether this grade should be ignored
   */
  public static boolean isIgnored(BookDataForCumulativeGrading bookData, GradeWithAttemptScore grade, boolean running)
  {
    // Always ignore blank grades when evaluating running grades
    boolean ignoreNullIfRunning = running && (grade == null || grade.getScoreValue() == null);
    // Always ignore the grade if there is no overriden grade and there is an attempt in progress
    boolean notOverriddenAndWithAttemptStatus = grade != null && grade.getManualGrade() == null && bookData.getAttemptStatus().get(grade.getId()) != null;
    boolean isExempt = grade != null && grade.isExempt();
    return isExempt || ignoreNullIfRunning || notOverriddenAndWithAttemptStatus;
  }  
  
  
  public String toLocaleString(BookData bookData)
  {
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("gradebook2");
    String header = "formula.0.minimum";
    if (max && running)
    {
      header = "formula.0.running_maximum";
    }
    if(max && !running)
    {
      header = "formula.0.maximum";
    }
    
    if(!max && running)
    {
      header = "formula.0.running_minimum";
    }
    header = bundle.getString(header);
    if(gradingPeriod == null)
    {
      return bundle.getString("formula.of_all", header);
    }

    GradingPeriod gp = bookData.getGradingPeriod(gradingPeriod);

    if (gp == null)
    {
      return bundle.getString("formula.of_all", header);
    }

    return bundle.getString("formula.of_all_gp", new String[] {header, gp.getTitle()} );
  }
}
