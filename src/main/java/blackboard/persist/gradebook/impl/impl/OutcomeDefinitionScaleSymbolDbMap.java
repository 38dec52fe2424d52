/*
 * Maps OutcomeDefinitionScaleSymbol objects to the gradebook_symbol table. Each row holds a symbol
 * string, three floats for the absolute translation and the lower and upper bounds, and its owning
 * scale's key in gradebook_translator_pk1. The scale persister uses MAP to insert or update each
 * symbol and to delete dropped symbols by id.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.data.gradebook.impl.OutcomeDefinitionScaleSymbol;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class OutcomeDefinitionScaleSymbolDbMap 
{
	public static DbObjectMap MAP = null;
  
	static
	{
		MAP = new DbBbObjectMap(OutcomeDefinitionScaleSymbol.class,
				"gradebook_symbol");

		MAP.addMapping(new DbIdMapping("id", OutcomeDefinitionScaleSymbol.DATA_TYPE,
				"pk1",DbMapping.Use.OUTPUT,DbMapping.Use.NONE, true));

		// Before each symbol is saved, the scale persister sets ScaleId to the id of the scale
		// being saved.
		MAP.addMapping(new DbIdMapping("ScaleId",
				OutcomeDefinitionScale.DATA_TYPE, "gradebook_translator_pk1", 
				DbMapping.Use.INPUT,
				DbMapping.Use.INPUT, false));
		
		MAP.addMapping(new DbStringMapping("Symbol", "symbol",DbMapping.Use.INPUT, 
                DbMapping.Use.INPUT,false, true));
    
		MAP.addMapping(new DbFloatMapping("AbsoluteTranslation",
                "absolute_translation", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    
		MAP.addMapping(new DbFloatMapping("LowerBound",
                "lower_bound", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbFloatMapping("UpperBound",
                "upper_bound", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	}
}
