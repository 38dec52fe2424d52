/*
 * Turns a formula stored as JSON into a tree of CumulativeGrading objects, resolving each alias to
 * an Id through the supplied map. The top-level object picks one shape: a weighted list, all
 * items, or selected items, and the last two can be reduced to a maximum or minimum. The running
 * flag is passed into every node built. Parsing problems are logged rather than thrown, and a
 * NullCumulativeGrading is returned instead.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;
import blackboard.platform.log.LogServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class JSONFormulaParser 
{
	/**
	 * Parses a JSON encoded string into the CumulativeGrading representation
	 * @param jsonText The JSON string
	 * @param aliases The aliases object used to create the grading objects
	 * @return The equivalent java object
	 */
	public CumulativeGrading parse(String jsonText, Map<String, Id> aliases)
	{
		JSONObject formula = JSONObject.fromObject(jsonText);
		return parse(formula, aliases);
	}
	
	public CumulativeGrading parse(JSONObject formula, Map<String, Id> aliases)
	{
		try
		{
			// running is required; a missing key throws and lands in the catch below.
			boolean running = formula.getBoolean("running");
			
			String maxmin = null;
			// Any maxmin value other than max means minimum.
			if(formula.has("maxmin"))
			{
				maxmin = formula.getString("maxmin");
			}
						
			// Keys are tried in the order weights, all, selected, so the first one present wins
			// and the rest are ignored.
			if(formula.has("weights"))
			{
				return buildWeightFormula(formula.getJSONArray("weights"), aliases, running);
			}
			
			if(formula.has("all"))
			{
				if(maxmin != null)
				{
					return buildMaxMinAllFormula(formula.getJSONObject("all"), aliases, maxmin.equals("max"), running);
				}
				
				return buildAllFormula(formula.getJSONObject("all"), aliases, running);				
			}
			
			if(formula.has("selected"))
			{
				if(maxmin != null)
				{
					return buildMaxMinSelectedFormula(formula.getJSONObject("selected"), aliases, maxmin.equals("max"), running);
				}
				
				return buildSelectedFormula(formula.getJSONObject("selected"), aliases, running);				
			}
			
			LogServiceFactory.getInstance().logError("Could not create a formula from this JSON: " + formula.toString());			
			return new NullCumulativeGrading();
		}
		catch(Exception e)
		{
			// Every failure ends here, so callers get a NullCumulativeGrading rather than null or
			// an exception.
			LogServiceFactory.getInstance().logError("Could not parse formula " + formula, e);			
			return new NullCumulativeGrading();
		}
	}

	private CumulativeGrading buildSelectedFormula(JSONObject selected,	Map<String, Id> aliases, boolean running) 
	{
		List<CumulativeGrading> gradings = getElements(selected, aliases, running);
		// Here average is required, whereas getElements treats it as optional with a default of
		// false.
		return new SumAverageGrading(gradings, selected.getBoolean("average"), running);
	}
	
	private CumulativeGrading buildMaxMinSelectedFormula(JSONObject selected, Map<String, Id> aliases, boolean max, boolean running) 
	{
		List<CumulativeGrading> gradings = getElements(selected, aliases, running);
		return new MaxMinGrading(gradings, max, running);
	}
	
	private List<CumulativeGrading> getElements(JSONObject selected, Map<String, Id> aliases, boolean running)
	{
		boolean average = false;
		if( selected.has("average"))
		{
			average = selected.getBoolean("average");
		}
		
		if( !selected.has("elements"))
		{
			// Without elements the result is an immutable empty list.
			return Collections.emptyList();
		}
		
		JSONArray elements = selected.getJSONArray("elements");
		List<CumulativeGrading> gradings = new ArrayList<CumulativeGrading>();
		// Entries are cast to JSONObject; a non-object entry throws, and the whole formula then
		// falls back through parse's catch.
		for(Iterator<JSONObject> it = elements.iterator(); it.hasNext();)
		{
			JSONObject element = it.next();
			// Only cat builds a category; every other type is treated as an item.
			String type = element.getString("type");
			if(type.equals("cat"))
			{
				// Elements whose alias is not in the map are dropped without any log.
				if(aliases.get(element.getString("alias")) != null)
				{
					gradings.add(buildCategoryGrading(element, running, aliases, average));
				}
			}
			else
			{
				if(aliases.get(element.getString("alias")) != null)
				{
					gradings.add(buildItemGrading(element, aliases));
				}
			}
		}
		
		return gradings;		
	}
	
	private CumulativeGrading buildItemGrading(JSONObject element, Map<String, Id> aliases)
	{
		return new ItemGrading(aliases.get(element.getString("alias")));
	}
	
	private CumulativeGrading buildCategoryGrading(JSONObject element, boolean running, Map<String, Id> aliases, boolean average) 
	{
		CategoryGrading.Settings setting = CategoryGrading.Settings.DEFAULT;
		int lowDrop = 0;
		int highDrop = 0;
		Id periodId = null;
		boolean isProportional = true;

		Id catId = aliases.get(element.getString("alias"));
		if(element.has("period_alias"))
		{
			periodId = aliases.get(element.getString("period_alias"));
		}

		// With maxmin set the category picks a single result, so mode and the drop counts are not
		// read.
		if(element.has("maxmin"))
		{
			setting = CategoryGrading.Settings.LOWEST;
			if(element.getString("maxmin").equals("max"))
			{
				setting = CategoryGrading.Settings.HIGHEST;
			}
		}
		else
		{
			// Proportional is the default; only mode equal weights each item equally.
			if(element.has("mode") && element.getString("mode").equals("equal"))
			{
				isProportional = false;
			}

			if(element.has("drop_low"))
			{
				lowDrop = element.getInt("drop_low");
			}
			if(element.has("drop_high"))
			{
				highDrop = element.getInt("drop_high");
			}
		}			
		// A summing category uses the constructor without the proportional flag.
		if( !average)
		{
			return new CategoryGrading(catId, periodId, running, setting, lowDrop, highDrop);			
		}
		
		return new CategoryGrading(catId, periodId, running, isProportional, setting, lowDrop, highDrop);
	}

	private CumulativeGrading buildAllFormula(JSONObject all, Map<String, Id> aliases, boolean running) 
	{
		Id gradingPeriodId = null;
		if( all.has("period_alias"))
		{
			// An unknown period alias gives null, which means all periods.
			gradingPeriodId = aliases.get(all.get("period_alias"));
		}		
		boolean average = all.getBoolean("average");
		return new SumAverageAllGrading(average, running, gradingPeriodId);
	}
	
	private CumulativeGrading buildMaxMinAllFormula(JSONObject all, Map<String, Id> aliases, boolean max, boolean running) 
	{
		Id gradingPeriodId = null;
		if( all.has("period_alias"))
		{
			gradingPeriodId = aliases.get(all.get("period_alias"));
		}		
		return new MaxMinAllGrading(max, gradingPeriodId, running);
	}

	private CumulativeGrading buildWeightFormula(JSONArray weights, Map<String, Id> aliases, boolean running) 
	{
		List<WeightedCumulativeElement> gradings = new ArrayList<WeightedCumulativeElement>();
		for(Iterator<JSONObject> it = weights.iterator(); it.hasNext();)
		{
			JSONObject weightElement = it.next();
			// Weights are percentages, so 25 becomes 0.25.
			float weight = (float)weightElement.getDouble("weight") / 100.0f;
			
			JSONObject element = weightElement.getJSONObject("element");
			String type = element.getString("type");
			
			CumulativeGrading grading = null;
			if(type.equals("cat"))
			{
				if(aliases.get(element.getString("alias")) != null)
				{
					// Categories inside weights are always built as averages.
					grading = buildCategoryGrading(element, running, aliases, true);
				}
			}
			else
			{
				if(aliases.get(element.getString("alias")) != null)
				{
					grading = buildItemGrading(element, aliases);
				}
			}
			
			// An element with an unknown alias is skipped along with its weight.
			if( grading != null)
			{
				gradings.add(new WeightedCumulativeElement(grading, weight));
			}
		}	
		
		return new WeightedGrading(gradings, running);
	}

}
