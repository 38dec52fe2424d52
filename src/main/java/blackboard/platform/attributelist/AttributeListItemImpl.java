package blackboard.platform.attributelist;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.ReferenceAttribute;
import blackboard.persist.metadata.service.AttributeDefinitionManager;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * If rows are stored directly, rather than generated on the fly from a query, we need a single class to hold these rows.
 * 
 */
public class AttributeListItemImpl implements AttributeListItem
{

  //table which stores the list of values in the cells for this row
  private Map<String, Object> _valueMap = new HashMap<String, Object>();
  //stores the basic row datatype, such as a course object
  private DataType _dataType;

  //CONSTRUCTORS
  public AttributeListItemImpl(DataType dataType)
  {
    _dataType = dataType;
  }

  @Override
  public Id getBaseObjectId()
  {
    // The base object's Id is read from the "id" key, so a row built without that key returns null
    // here, and a value of any other type fails with a ClassCastException.
    return (Id) _valueMap.get("id");
  }

  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("AttributeListItemImpl[");

    // Iteration order follows the HashMap, so the column order in this output is not stable, and a
    // trailing ", " is left before the closing bracket.
    for (String colName : _valueMap.keySet()) {
      buf.append(colName + ": " + _valueMap.get(colName) + ", ");
    }

    buf.append("]");

    return buf.toString();
  }

  //GETTERS & SETTERS
  @Override
  public Map<String, Object> getValues()
  {
    // The returned view is read-only, so callers can't change the row through it; addValue is the
    // only way to write to it.
    return Collections.unmodifiableMap(_valueMap);
  }

  @Override
  public Set<String> getAttributeNames()
  {
    return getValues().keySet();
  }

  public void addValue(String key, Object value)
  {
    _valueMap.put(key, value);
  }

  public DataType getBaseDataType()
  {
    return _dataType;
  }

  @Override
  public Object getValuesAsObject()
  {
    try {
      //assemble the manager used to find the datatype
      AttributeDefinitionManager adm = AttributeDefinitionManagerFactory.getInstance();
      //assemble the object
      Object instance = _dataType.getTypeClass().newInstance();

      //loop through the values. Put the right data for this in
      for (String key : _valueMap.keySet()) {
        //skip anything with a dot or a hash. These values are from reference properties.
        if(!key.contains(".") && !key.contains("#")) {
          //find the definition
          PropertyAttributeDefinition definition = adm.getPropertyDefinition(_dataType, key);

          Object value = _valueMap.get(key);
          //finally, set the properties.
          if(value != null) {
            // Null cells are skipped, so the new instance keeps its default value for those
            // properties.
            definition.setValue(instance, value);
          }
        }
      }

      return instance;
    } catch(InstantiationException e) {
      // Both reflection failures are wrapped unchecked, so callers never see checked exceptions
      // from this method.
      throw new RuntimeException("Unable to instanciate object", e);
    } catch(IllegalAccessException e) {
      throw new RuntimeException("Unable to instanciate object", e);
    }
  }

  @Override
  public Object getValuesAsObject(String referenceIdAttributeName)
  {
    try {
      //assemble the manager used to find the datatype
      AttributeDefinitionManager adm = AttributeDefinitionManagerFactory.getInstance();
      //we no longer know the datatype. We need to load it from a reference attribute
      DataType dataType = null;

      //find the right reference attribute by the name
      for(ReferenceAttribute refAtt : adm.getReferenceAttributes(_dataType)) {
        // The name must match exactly; the first matching reference attribute decides which type
        // is built.
        if(refAtt.name().equals(referenceIdAttributeName)) {
          dataType = new DataType(refAtt.type());
          break;
        }
      }

      // A name that isn't a reference attribute of the base type fails here, before any instance
      // is created.
      if(dataType == null) {
        throw new RuntimeException("Unknown reference attribute: " + referenceIdAttributeName);
      }

      //assemble the object
      Object instance = dataType.getTypeClass().newInstance();

      //loop through the values. Put the right data for this in
      for (String key : _valueMap.keySet()) {
        //skip anything that isn't a reference attribute name
        if(key.startsWith(referenceIdAttributeName + ".")) {
          // Only the part after the first dot is kept, e.g. "course.title" becomes "title"; for a
          // deeper key like "a.b.c" it becomes "b.c".
          String attName = key.substring(key.indexOf('.') + 1);
          //find the definition
          PropertyAttributeDefinition definition = adm.getPropertyDefinition(dataType, attName);

          Object value = _valueMap.get(key);
          //finally, set the properties.
          if(value != null) {
            definition.setValue(instance, value);
          }
        }
      }

      return instance;
    } catch(InstantiationException e) {
      throw new RuntimeException("Unable to instanciate object", e);
    } catch(IllegalAccessException e) {
      throw new RuntimeException("Unable to instanciate object", e);
    }
  }

}
