/*
 * Builds the cumulative grading formulas that stand in for the older gradebook's weighted total,
 * as CumulativeGradingFormula objects keyed to the course id. One method returns a fixed
 * plain-total formula. The other two walk a list of items or categories, write a JSON "weights"
 * array, and record each short alias against the real id in the formula's alias map. No state is
 * shared between calls, since get() hands out a new instance each time.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradebookType;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class OldGB1WeightedTotalTranslator
{
  private OldGB1WeightedTotalTranslator()
  {
  }

  public static OldGB1WeightedTotalTranslator get()
  {
    return new OldGB1WeightedTotalTranslator();
  }

  /**
   * Returns a fixed non-running formula whose "all" entry has average switched off; no items or
   * aliases are recorded.
   */
  public CumulativeGradingFormula getTotal(Id courseId)
  {
    CumulativeGradingFormula r = new CumulativeGradingFormula();
    r.setItemId(courseId);
    r.setJsonFormula("{ \"running\":\"false\", \"all\": {\"average\":\"false\"} }");
    return r;
  }

  public CumulativeGradingFormula getItemWeighted(Id courseId,
      List<GradableItem> items)
  {
    CumulativeGradingFormula r = new CumulativeGradingFormula();
    r.setItemId(courseId);
    JSONObject formula = new JSONObject();
    formula.put("running", false);
    JSONArray weights = new JSONArray();
    // The alias counter only advances for items that pass the filter, so aliases stay gapless:
    // with items A (weight 0.3), a calculated B and C (0.7), A becomes i_1 and C becomes i_2.
    int i = 1;
    for (GradableItem item : items)
    {
      // Only non-calculated, scorable items with a positive weight enter the formula; the rest are
      // left out of both the JSON and the alias map.
      if (item.getCalculatedInd() == GradableItem.CalculationType.NON_CALCULATED &&
          item.isScorable() && item.getWeight() > 0)
      {
        JSONObject element = new JSONObject();
        element.put("type", "item");
        String alias = "i_" + i;
        element.put("alias", alias);
        JSONObject weigtedElem = new JSONObject();
        weigtedElem.put("element", element);
        weigtedElem.put("weight", item.getWeight());
        weights.add(weigtedElem);
        // The alias must be stored here so the "alias" written into the JSON can later be resolved
        // back to this item's id.
        r.getAliases().put(alias, item.getId());
        i++;
      }
    }
    formula.put("weights", weights);
    r.setJsonFormula(formula);
    return r;
  }

  public CumulativeGradingFormula getCategoryWeighted(Id courseId,
      List<GradebookType> categories)
  {
    CumulativeGradingFormula r = new CumulativeGradingFormula();
    r.setItemId(courseId);
    JSONObject formula = new JSONObject();
    formula.put("running", false);
    JSONArray weights = new JSONArray();
    int i = 1;
    for (GradebookType category : categories)
    {
      // Unlike the item filter, any non-zero weight is accepted here, and each category element is
      // written with "mode" set to "equal".
      if (!category.isCalculated() && category.getWeight() != 0)
      {
        JSONObject element = new JSONObject();
        element.put("type", "cat");
        String alias = "c_" + i;
        element.put("alias", alias);
        element.put("mode", "equal");
        JSONObject weigtedElem = new JSONObject();
        weigtedElem.put("element", element);
        weigtedElem.put("weight", category.getWeight());
        weights.add(weigtedElem);
        r.getAliases().put(alias, category.getId());
        i++;
      }
    }
    formula.put("weights", weights);
    r.setJsonFormula(formula);
    return r;
  }
}
