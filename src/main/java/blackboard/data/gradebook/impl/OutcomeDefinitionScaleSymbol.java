/*
 * Holds one symbol of a tabular scale as named attributes in the inherited _bbAttributes map. The
 * constructor seeds all five keys. OutcomeDefinitionScale.getSchemaSymbols copies the symbol, both
 * bounds and the absolute translation into a GradingSchemaSymbol for the grading schema
 * conversions.
 */
package blackboard.data.gradebook.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A symbol of a tabular grading scale: the percentage range it covers and the percentage it
 * stands for when entered as a grade.
 */
public class OutcomeDefinitionScaleSymbol extends BbObject
{
  public static final DataType DATA_TYPE = new DataType( OutcomeDefinitionScaleSymbol.class );

  public OutcomeDefinitionScaleSymbol()
  {
    // ScaleId starts unset, so a symbol belongs to no scale until setScaleId is called.
    _bbAttributes.setId( "ScaleId", Id.UNSET_ID );
    _bbAttributes.setString( "Symbol", (String) null );
    _bbAttributes.setFloat( "AbsoluteTranslation", 0f );
    // Both bounds start at 0, so a fresh symbol's range is the single value 0. Nothing here checks
    // that the lower bound stays at or below the upper one.
    _bbAttributes.setFloat( "LowerBound", 0f );
    _bbAttributes.setFloat( "UpperBound", 0f );
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getScaleId()
  {
    return _bbAttributes.getSafeId( "ScaleId" );
  }

  public void setScaleId( Id value )
  {
    _bbAttributes.setId( "ScaleId", value );
  }

  public String getSymbol()
  {
    return _bbAttributes.getString( "Symbol" );
  }

  public void setSymbol( String value )
  {
    _bbAttributes.setString( "Symbol", value );
  }

  public float getAbsoluteTranslation()
  {
    // Read with getSafeFloat like both bounds; it is the value getSchemaSymbols passes on as the
    // absolute translation.
    return _bbAttributes.getSafeFloat( "AbsoluteTranslation" );
  }

  public void setAbsoluteTranslation( float value )
  {
    _bbAttributes.setFloat( "AbsoluteTranslation", value );
  }

  public float getLowerBound()
  {
    return _bbAttributes.getSafeFloat( "LowerBound" );
  }

  public void setLowerBound( float value )
  {
    _bbAttributes.setFloat( "LowerBound", value );
  }

  public float getUpperBound()
  {
    return _bbAttributes.getSafeFloat( "UpperBound" );
  }

  public void setUpperBound( float value )
  {
    _bbAttributes.setFloat( "UpperBound", value );
  }
}
