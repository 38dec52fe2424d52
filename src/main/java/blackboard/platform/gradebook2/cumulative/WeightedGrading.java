/*
 * Computes a weighted percentage from child formulas, each paired with a fractional weight.
 * evaluate collects weighted normalized scores and weighted points, optionally rescales them to
 * the weight actually graded (running), and packs the result so its normalized score equals the
 * weighted average. toLocaleString lists each child with its weight as a rounded percentage.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.gradebook2.Rounder;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.Collection;
import java.util.Set;

public class WeightedGrading implements CumulativeGrading
{
  private Collection<WeightedCumulativeElement> elements;
  private boolean running;

  public WeightedGrading(Collection<WeightedCumulativeElement> elements,
      boolean running)
  {
    this.running = running;
    this.elements = elements;
  }

  public Result evaluate(Id studentId, BookDataForCumulativeGrading bookData,
      Set<Id> previousItemIds) throws CyclicDependencyException
  {
    double normalizedScore = 0;
    boolean isNullScore = true;
    float totalActualWeight = 0;
    float totalWeight = 0;
    double points = 0;
    for (WeightedCumulativeElement element : elements)
    {
      Result result = element.getCumulativeGrading().evaluate(studentId, bookData,
          previousItemIds);
      // Exempt children are skipped before their weight is counted, so they drop out of the total
      // weight entirely.
      if (result != null && result.isExempt())
        continue;
      // Children without a score still add their weight here, which makes them count as zero
      // unless running rescaling later removes them.
      totalWeight += element.getWeight();
      if (result == null || result.isNullScore()) // null is treated as 0 if not running weighted
        continue;
      normalizedScore += result.getNormalizedScore()*element.getWeight();
      isNullScore = false;
      totalActualWeight += element.getWeight();
      points += result.getPointsPossible()*element.getWeight();
    }
    if (running && totalActualWeight != 0)
    {
      // Scales up to the full weight: weights 0.4 and 0.6, with only the first scored at 0.5 on
      // 100 points, give 0.2 × 2.5 = 0.5 and points 40 × 2.5 = 100.
      normalizedScore *= (totalWeight/totalActualWeight);
      points *= (totalWeight/totalActualWeight);
    }
    // just when all elements have zero points possible we add weights % to it
    if (points == 0 && totalWeight != 0)
      points = totalWeight*100; // if you have combination of 0-points and 100-points elements it won't make any difference
    // The normalized score of this result is normalizedScore / totalWeight, so the example above
    // yields 50 out of 100 when running, and 8 out of 40, or 0.2, when not.
    Result res = new Result(normalizedScore*points, totalWeight*points);
    // The result has no score when no child was scored or all counted weight was zero.
    res.setNullScore(isNullScore || totalWeight == 0);
    return res;
  }

  public String toLocaleString(BookData bookData)
  {
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("gradebook2");
    if (elements.isEmpty())
      return bundle.getString("formula.empty");
    String header = "formula.0.weighted";
    if (running)
      header = "formula.0.running_weighted";
    header = bundle.getString(header);        
    
    StringBuffer sb = new StringBuffer();
    for (WeightedCumulativeElement element : elements)
    {
      sb.append(element.getCumulativeGrading().toLocaleString(bookData));
      // A weight of 0.25 is shown as 25% after rounding.
      sb.append("(").append(Rounder.round(element.getWeight()*100)).append("%)");
      sb.append(", ");        
    }
    
    String elementsStr = sb.toString();
    if (elementsStr.length() > 0)
      elementsStr = elementsStr.substring(0, elementsStr.length() - 2);
    return bundle.getString("formula.selected", new String[] { header, elementsStr });    
  }
}
