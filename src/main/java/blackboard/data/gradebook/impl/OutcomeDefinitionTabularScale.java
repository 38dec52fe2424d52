package blackboard.data.gradebook.impl;

import blackboard.persist.DataType;

/**
 * Generic scale to be typed on instead of getting the GenericScale proxy.
 * 
 *
 */
public class OutcomeDefinitionTabularScale extends OutcomeDefinitionGenericScale 
{
  /**
   * Generated Serial Version UID
   */
  private static final long serialVersionUID = -6179775058685891767L;

  /**
   * One DataType is shared by all instances and returned by getDataType.
   */
  private static final DataType SCALE_TYPE = new DataType(OutcomeDefinitionTabularScale.class); 
  
  SymbolDefinition [] _symbolDefs;
  
  /**
   * Raw scores run from 0 up to the definition's possible points. The same symbol array feeds both
   * the translator and the lookup in getScaledScore.
   */
  public OutcomeDefinitionTabularScale(final OutcomeDefinition definition, final SymbolDefinition[] symbolDefs)
  {
    _translator= new SymbolTranslator(symbolDefs);
    setRawScoreUpperBound(definition.getPossible());
    setRawScoreLowerBound(0);
    _symbolDefs = symbolDefs;
  }
  
  @Override
  public DataType getDataType()
  {
    return SCALE_TYPE;
  }
  
  @Override
  public float getScaledScore(final float score)
  {
    int index = -1;
    final int limit = _symbolDefs.length;
    String symbol = null;
    // a matching symbol sets index to its position; otherwise the result is -1
    for(int i =0;i<limit;i++)
    {
      symbol = _translator.raw2display(score);
      if (_symbolDefs[i].getSymbol().equals(symbol))
      {
        index = i;
        break;
      }
    }
    
    return index;
  }
  
  
}
