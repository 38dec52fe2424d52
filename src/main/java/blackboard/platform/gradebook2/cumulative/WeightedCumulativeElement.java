/*
 * Pairs a child formula with its weight, a fraction that WeightedGrading multiplies by 100 to show
 * as a percentage.
 */
package blackboard.platform.gradebook2.cumulative;

public class WeightedCumulativeElement
{
  private CumulativeGrading element;
  private float weight;

  public WeightedCumulativeElement(CumulativeGrading element, float weight)
  {
    this.weight = weight;
    this.element = element;
  }

  public CumulativeGrading getCumulativeGrading()
  {
    return element;
  }

  public float getWeight()
  {
    return weight;
  }
}
