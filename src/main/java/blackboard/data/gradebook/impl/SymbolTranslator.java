package blackboard.data.gradebook.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Maps raw scores to symbols by walking the definitions in list order; the first definition whose
 * range holds the score wins, so overlapping ranges resolve to the earlier entry.
 */
public class SymbolTranslator implements ScoreTranslator 
{
  private List<SymbolDefinition> _translations = null;
  
  /**
   * Default constructor
   */
  public SymbolTranslator() 
  {
    _translations = new ArrayList<SymbolDefinition>();
  }
  
  /**
   * Creates the SymbolTranslator with the given definitions
   * @param symbolDefs the symbol definitions
   */
  public SymbolTranslator(SymbolDefinition [] symbolDefs) 
  {
    _translations = new ArrayList<SymbolDefinition>();
    // Definitions are kept in array order, which sets lookup priority; a null array throws
    // NullPointerException.
    for (int i=0, limit=symbolDefs.length; i < limit; i++) 
    {
      _translations.add(symbolDefs[i]);
    }
  }
  
  /**
   * @see ScoreTranslator#raw2display(float)
   */
  public String raw2display(float rawScore) 
  {
    Iterator<SymbolDefinition> i = _translations.iterator();
    while (i.hasNext()) 
    {
      SymbolDefinition sd = i.next();
      if (sd.inRange(rawScore)) 
      {
        return sd.getSymbol();
      }
    }
    // No symbol covers this score
    return null;
  }

  /**
   * @see ScoreTranslator#getScaledScore(float)
   */
  public float getScaledScore(float rawScore) 
  {
    // Scores are returned unscaled
    return rawScore;
  }

  /**
   * @see ScoreTranslator#display2raw(java.lang.String)
   */
  public float display2raw(String displayScore) 
  {
    // A null displayScore matches nothing and yields NaN, since equals is called on the stored
    // symbol.
    Iterator<SymbolDefinition> i = _translations.iterator();
    while (i.hasNext()) 
    {
      SymbolDefinition sd = i.next();
      // Symbols must match exactly
      if (sd.getSymbol().equals(displayScore)) 
      {
        // A duplicated symbol translates through its first definition only.
        return sd.getAbsoluteTranslation();
      }
    }
    // No matching symbol
    return Float.NaN;
  } 
}
