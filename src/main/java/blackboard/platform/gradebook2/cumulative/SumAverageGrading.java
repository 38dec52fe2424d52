/*
 * Combines the results of child formulas into one total or percentage average. evaluate calls each
 * child with the same student, book data and previous item set, so any CyclicDependencyException
 * from a child propagates out. toLocaleString joins each child's own description under a header
 * chosen by the average and running flags.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.List;
import java.util.Set;

public class SumAverageGrading implements CumulativeGrading
{
  private List<CumulativeGrading> elements;
  private boolean average = false;
  private boolean running;

  public SumAverageGrading(List<CumulativeGrading> elements, boolean average, boolean running)
  {
    this.elements = elements;
    this.average = average;
    this.running = running;
  }

  public Result evaluate(Id studentId, BookDataForCumulativeGrading bookData,
      Set<Id> previousItemIds) throws CyclicDependencyException
  {
    double sum = 0;
    double points = 0;
    for (CumulativeGrading element : elements)
    {
      Result result = element.evaluate(studentId, bookData, previousItemIds);
      // Exempt and null results are always dropped; a result with no score is dropped only when
      // running, otherwise it counts as 0 over its points.
      if (result == null || result.isExempt() || (result.isNullScore() && running))
        continue;
      // For example children 40/50 and 9/10 give 49 out of 60 as a sum, or (0.8 + 0.9) / 2 × 100 =
      // 85 out of 100 as an average.
      points += average? 1 : result.getPointsPossible();
      if (average)
        sum += result.getNormalizedScore();
      else
        sum += result.getScore();
    }
    if (average)
    {
      if (points == 0)
        return new Result(null, 100.0);
      return new Result(sum/points*100, 100.0);
    }
    // When nothing contributed points the total reports a null score rather than 0 over 0.
    if (points == 0)
      return new Result(null, points);
    return new Result(sum, points);
  }

  public String toLocaleString(BookData bookData)
  {
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("gradebook2");
    if (elements.isEmpty())
      return bundle.getString("formula.empty");
    String header = "formula.0.total";
    if (average && running)
      header = "formula.0.running_average";
    if (average && !running)
      header = "formula.0.average";
    if (!average && running)
      header = "formula.0.running_total";        
    header = bundle.getString(header);
    
    StringBuffer sb = new StringBuffer();
    for (CumulativeGrading element : elements)
    {
      sb.append(element.toLocaleString(bookData)).append(", ");
    }
    
    String elementsStr = sb.toString();
    // Strips the trailing ", " that the loop adds after the last child.
    if (elementsStr.length() > 0)
      elementsStr = elementsStr.substring(0, elementsStr.length() - 2);
    return bundle.getString("formula.selected", new String[] { header, elementsStr });    
  }
}
