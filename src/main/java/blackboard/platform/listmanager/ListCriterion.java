/*
 * Holds one filter rule of a list definition: entity type, attribute name, operator and string
 * values, plus its own id and its list definition's id. addToCriteria turns the rule into a query
 * restriction. It reads the values through getValues, which fills them on first use from stored
 * criterion values when the criterion has an id. It converts them to typed objects using the
 * attribute definition for the given data type, builds a criterion chosen by operator, and adds it
 * to the criteria wrapped by criteria.and.
 */
package blackboard.platform.listmanager;

import blackboard.db.DbUtil;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.metadata.EnumeratedAttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.EnumAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManager;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.platform.listmanager.service.CriterionValueDbLoader;
import blackboard.platform.listmanager.service.ListManagementException;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Defines a criterion for a list definition. Data is persisted in DB.
 *
 */
public class ListCriterion 
{  
  public static final DataType DATA_TYPE = new DataType(ListCriterion.class);
    
  public ListCriterion()
  {
    
  }
  
  private Id _id;
  
  /**
   * Label of the type of object this criterion is filtering against
   */
  private String _entityType;
  
  /**
   * Name of field criterion is filtering against
   */
  private String _attributeName;
  /**
   * Possible values for the criterion filter.
   */
  private List<String> _values = null;
  
  /**
   * Syntax for how the value will be used against the field attribute
   */
  private Operator _operator;
  
  private Id _listDefintionId;
  
  /**
   * The stored strings follow the same order as the constants, but two differ in spelling:
   * BEFORE_OR_ON is listed as "BEFOREON" and AFTER_OR_ON as "AFTERON". Keep both lists in step
   * when adding a constant.
   */
  @EnumValueMapping(values={
      "EQUAL", "BEFORE", "AFTER", "BEFOREON", "AFTERON", 
      "LESS", "LESSEQUAL", "GTR", "GTREQUAL", "IN", "INCHILDREN"})
  public enum Operator
  {
    EQUAL, BEFORE, AFTER, BEFORE_OR_ON, AFTER_OR_ON, LESS, LESSEQUAL, GTR, GTREQUAL, IN, INCHILDREN
  }
  
  public Id getId()
  {
    return _id;
  }  
  
  public void setId(Id id)
  {
    _id=id;
  }

  public String getEntityType()
  {
    return _entityType;
  }

  public void setEntityType(String entityType)
  {
    _entityType = entityType;
  }

  public String getAttributeName()
  {
    return _attributeName;
  }

  public void setAttributeName(String attributeName)
  {
    _attributeName = attributeName;
  }

  /**
   * Returns a non-null list unless loading throws, because lazyLoadValues replaces a null list
   * with an empty or loaded one.
   */
  public List<String> getValues()
  {
    lazyLoadValues();
    return _values;
  }

  /**
   * Once this creates the list, getValues no longer loads stored values, because loading only runs
   * while the list is null.
   */
  public void addValue(String value)
  {
    if( _values == null ) _values = new ArrayList<String>();
    
    _values.add(value);
  }
  
  /**
   * Stores the given list itself; passing null makes the next getValues load again.
   */
  public void setValues(List<String> values)
  {
    _values = values;
  }

  /**
   * Replaces any existing values with a one-element list.
   */
  public void setValue(String value)
  {
    ArrayList<String> values = new ArrayList<String>();
    values.add(value);
    setValues(values);
  }
  
  public Operator getOperator()
  {
    return _operator;
  }

  public void setOperator(Operator operator)
  {
    _operator = operator;
  }

  public Id getListDefinitionId()
  {
    return _listDefintionId;
  }

  public void setListDefinitionId(Id listDefintionId)
  {
    _listDefintionId = listDefintionId;
  }
  
  public void addToCriteria( DataType dataType, Criteria criteria, String alias )
  {
    Criterion criterion = null;
    CriterionBuilder builder = criteria.createBuilder( alias );
    
    // Reads through the getter, so values that were never loaded are fetched here.
    Object[] values = convert( dataType, _attributeName, getValues() ).toArray();
    
    // EQUAL, INCHILDREN and IN all become an in-restriction over every value. The range operators
    // read only values[0], so they need at least one value, and any extra values are ignored.
    switch( _operator )
    {
      case EQUAL:
      case INCHILDREN:
      case IN:
        criterion = builder.in( _attributeName, values );
        break;
        
      case GTR:
      case AFTER:
        criterion = builder.greaterThan( _attributeName,  values[ 0 ] );
        break;
        
      case GTREQUAL:
      case AFTER_OR_ON:
        criterion = builder.greaterThanEqual( _attributeName,  values[ 0 ] );
        break;
        
      case LESS:
      case BEFORE:
        criterion = builder.lessThan( _attributeName,  values[ 0 ] );
        break;
        
      case LESSEQUAL:
      case BEFORE_OR_ON:
        criterion = builder.lessThanEqual( _attributeName,  values[ 0 ] );
        break;
    }
 
    criteria.add( criteria.and( criterion ) );
  }
  
  /**
   * converts the string values to the correct object type for the passed attribute.
   * 
   * @param dataType The data type owning the attribute
   * @param attributeName The attribute name the values represent
   * @param values The String values to convert
   * @return The List of converted objects
   */
  private List<Object> convert( DataType dataType, String attributeName, List<String> values )
  {
    List<Object> out = new ArrayList<Object>();
    AttributeDefinitionManager aDMgr = AttributeDefinitionManagerFactory.getInstance();
    // The attribute is looked up on the dataType argument, not on _entityType. The cast assumes
    // the definition is a property attribute.
    PropertyAttributeDefinition adef = (PropertyAttributeDefinition) aDMgr.getDefinition( dataType, attributeName);
    PropertyAttributeDefinition.ValueType valueType = adef.getValueType();
    
    // Id attributes are rebuilt with Id.generateId for the data type. Any PersistenceException is
    // rethrown as a ListManagementException.
    if( adef.isIdValueType() )
    {
      try
      {
        for( String value : values ) out.add( Id.generateId( dataType, value ) );
      }
      catch( PersistenceException e )
      {
        throw new ListManagementException("Error creating Materialized List Members");
      }
    }
    else
    {
      // Each value type parses every string the same way. For example, an Integer attribute with
      // values "3" and "10" yields Integer 3 and Integer 10. A non-numeric string throws
      // NumberFormatException from valueOf.
      switch( valueType )
      {
        case ShortString:
        case MediumString:
        case LongString:
        case UniqueId:
        case UnlimitedString:
          for( String value : values ) out.add( value );
          break;
          
        case Integer:
          for( String value : values ) out.add( Integer.valueOf( value ) );
          break;
          
        case Float:
          for( String value : values ) out.add( Float.valueOf( value ) );
          break;
          
        case Long:
          for( String value : values ) out.add( Long.valueOf( value ) );
          break;
          
        // Boolean.valueOf yields true only for "true" in any letter case; every other string, such
        // as "yes", becomes false.
        case Boolean:  
          for( String value : values ) out.add( Boolean.valueOf( value ) );
          break;
           
        case Enum:
          // The cast relies on Enum-typed attributes having an EnumAttributeDefinition; each
          // string is matched through fromExternalString.
          EnumAttributeDefinition enumADef = (EnumAttributeDefinition) adef;
          for( String value : values )
          {
            EnumeratedAttributeDefinition.EnumeratedValue enumValue = enumADef.fromExternalString( value );
            out.add( enumValue );
          }
          break;
        case Date:
        case Time:
        case DateTime:
          for( String value : values )
          {
            // Date, Time and DateTime values all become Calendar objects, in whatever string
            // format DbUtil.stringToCalendar accepts.
            Calendar cal = DbUtil.stringToCalendar( value );
            out.add( cal );
          }
          break;
          
        default:
          // Any value type not listed above stops the whole conversion with an exception.
          throw new ListManagementException(valueType.toString() + " params not yet implemented");
      }
    }
    return out;
  }
  
  /**
   * Loads the criterion values on first access; persisted criteria read them from the database.
   */
  private void lazyLoadValues()
  {
    if (_values == null)
    {      
      // The empty list is set before loading, so a criterion with no id, one not yet saved, ends
      // up with no values.
      _values = new ArrayList<String>();
      if(getId() != null) {
        try {
          //Load the criterion values for the list criterion
          CriterionValueDbLoader cvLoader = CriterionValueDbLoader.Default.getInstance();
          // Passing null as the connection means the load does not join any transaction the caller
          // has open.
          List<CriterionValue> criterionValues = 
              cvLoader.loadByListCriterionId(getId(), null);
          for(CriterionValue criterionValue : criterionValues){
            _values.add(criterionValue.getValue());
          }
        } catch (PersistenceException e) {
          throw new ListManagementException("Error loading list criteria", e);
        }
      }
    }
  }
}
