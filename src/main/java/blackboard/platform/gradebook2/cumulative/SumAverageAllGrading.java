/*
 * Totals or averages every gradable item that matches a filter, optionally only those in one
 * grading period, straight from the student's grade map. The flags set at construction decide
 * between a points sum and a percentage average, and whether ungraded items count (running).
 * evaluate produces the Result, and toLocaleString builds the matching localized description from
 * the same flags.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeWithAttemptScore;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SumAverageAllGrading implements CumulativeGrading
{
  private Id gradingPeriod;
  private boolean average;
  private boolean running;

  public SumAverageAllGrading(boolean average, boolean running)
  {
    this.average = average;
    this.running = running;
  }

  public SumAverageAllGrading(boolean average, boolean running, Id gradingPeriod)
  {
    this.average = average;
    this.running = running;
    this.gradingPeriod = gradingPeriod;
  }

  public Result evaluate(Id studentId, BookDataForCumulativeGrading bookData,
      Set<Id> previousItemIds)
  {
    List<GradableItem> items = bookData.getGradableItems();
    Map<Id, GradeWithAttemptScore> studentScores = bookData.getByStudent(studentId);
    double sum = 0;
    double points = 0;
    for (GradableItem item : items)
    {
      // The item check is passed the negation of average, so sum and average modes may admit
      // different items.
      if (item.isGradeItem(!average) &&
          (gradingPeriod == null || gradingPeriod.equals(item.getGradingPeriodId()))) // grade item that belongs to certain grading period
      {
        // find grade to add up
        GradeWithAttemptScore grade = null;
        if (studentScores != null)
          grade = studentScores.get(item.getId());
        // skip if it's ignored because of running flag
        if (MaxMinAllGrading.isIgnored(bookData, grade, running))
          continue;
        // Points grow even when the student has no grade, so in a non-running total a missing
        // grade counts as zero out of the item's points.
        points += average? 1 : item.getPoints();
        if (grade != null && grade.getScoreValue() != null)
        {
          double gradeToAdd = grade.getScoreValue();
          if (average)
          {
            // Each grade becomes a fraction of its item's points; items worth zero points
            // contribute 0 rather than dividing by zero.
            gradeToAdd = item.getPoints() == 0? 0 : gradeToAdd/item.getPoints();  
          }
          sum += gradeToAdd;
        }        
      }
    } 
    if (average)
    {    
      if (points == 0)
        return new Result(null, 100.0);
      // For example grades 8/10 and 15/20 give sum 0.8 + 0.75 = 1.55 over 2 items, so the result
      // is 77.5 out of 100.
      return new Result(sum/points*100, 100.0);
    }
    // Unlike the average branch, a sum with nothing counted still returns a non-null score of 0
    // over 0 points.
    return new Result(sum, points);
  }

  public String toLocaleString(BookData bookData)
  {
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("gradebook2");
    String header = "formula.0.total";
    // The three checks pick a bundle key for each flag combination, leaving the plain total key
    // when neither flag is set.
    if (average && running)
      header = "formula.0.running_average";
    if (average && !running)
      header = "formula.0.average";
    if (!average && running)
      header = "formula.0.running_total";        
    header = bundle.getString(header);    
    if (gradingPeriod != null)
    {
      GradingPeriod gp = bookData.getGradingPeriod(gradingPeriod);
      // if grading period doesn't exist we show 'all' message 
      // cos it doesn't make sense to show removed grading period
      if (gp != null)
        return bundle.getString("formula.of_all_gp", new String[] { header, gp.getTitle() });      
    }            
    return bundle.getString("formula.of_all", header);    
  }
}
