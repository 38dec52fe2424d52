/*
 * Picks the highest or lowest result among a chosen list of sub-formulas for one student. Each
 * element is evaluated in turn and unusable results are filtered out. Blank scores become zero for
 * non-running grades, and Result.max or Result.min makes the final choice. toLocaleString builds
 * the matching localized description from the elements' own descriptions.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MaxMinGrading implements CumulativeGrading
{

  private boolean max;
  private List<CumulativeGrading> elements;
  private boolean running;

  public MaxMinGrading(List<CumulativeGrading> elements, boolean max, boolean running)
  {
    this.elements = elements;
    this.max = max;
    this.running = running;
  }

  public Result evaluate(Id studentId, BookDataForCumulativeGrading bookData, Set<Id> previousItemIds) throws CyclicDependencyException
  {
    List<Result> results = new ArrayList<Result>();
    for(CumulativeGrading element : elements)
    {
      // All elements share the caller's path set; ItemGrading copies it before recursing.
      Result result = element.evaluate(studentId, bookData, previousItemIds);
      if(result == null)
      {
        continue;
      }

      // A running grade skips blank scores instead of counting them, and exempt results are
      // skipped in either mode.
      if(result.isNullScore() && running)
      {
         continue;
      }

      if(result.isExempt())
      {
         continue;
      }

      if(result.isNullScore())
      {
        // This sets the score on the Result object the element returned, not on a copy.
        result.setScore(0d);
      }

      results.add(result);
    }

    if(results.size() == 0)
    {
      return null;
    }

    // If there's only one result don't do anything special
    if(results.size() == 1)
    {
      // A single remaining result is returned as is, without going through Result.max or
      // Result.min.
      return results.get(0);
    }

    if(max)
    {
      return Result.max(results);
    }
    else
    {
      return Result.min(results);
    }
  }

  public String toLocaleString(BookData bookData)
  {
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("gradebook2");

    if(elements.isEmpty())
    {
      return bundle.getString("formula.empty");
    }

    // The key defaults to the plain minimum, which covers the not-max, not-running case.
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
    StringBuffer sb = new StringBuffer();
    for(CumulativeGrading element : elements)
    {
      sb.append(element.toLocaleString(bookData)).append(", ");
    }

    String elementsStr = sb.toString();
    if(elementsStr.length() > 0)
    {
      // Trims the trailing comma and space, so Quiz 1 and Quiz 2 read as Quiz 1, Quiz 2.
      elementsStr = elementsStr.substring(0, elementsStr.length() - 2);
    }
    return bundle.getString("formula.selected", new String[] {header, elementsStr});
  }
}
