/*
 * Decides which form field types may edit a given attribute definition and creates a Field of the
 * chosen type. Simple property values are looked up in a static table from value type to allowed
 * field types, enumerated properties get a fixed choice list, and relationships get a picker
 * chosen by relationship kind. instantiateField then builds the chosen Field reflectively from the
 * type's class name, choosing the constructor by the kind of definition, in the same way
 * FieldDbMap builds fields read from the database.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.FileRelationship;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition.ValueType;
import blackboard.persist.metadata.Relationship;
import blackboard.persist.metadata.RelationshipAttributeDefinition;
import blackboard.persist.metadata.StringRelationship;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.Field.FieldType;
import blackboard.platform.forms.service.FieldManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldManagerImpl implements FieldManager
{

  /**
   * Filled once in the static block below; each list is stored and later returned as is, so all
   * callers share the same list objects.
   */
  private static Map<ValueType, List<FieldType>> _map = new HashMap<ValueType, List<FieldType>>();  
	  static {
	  
	  List<FieldType>formattedTextFields = new ArrayList<FieldType>();  
		  formattedTextFields.add(FieldType.TextArea);
		  formattedTextFields.add(FieldType.SpellcheckedText);
		  _map.put(ValueType.FormattedText, formattedTextFields);  
	  
	  // InputText is offered for ShortString, MediumString and UniqueId, and MediumString also
	  // allows SpellcheckedText; LongString and UnlimitedString allow only SpellcheckedText.
	  List<FieldType>shortStringFields = new ArrayList<FieldType>();  
	  	  shortStringFields.add(FieldType.InputText);
	  	  _map.put(ValueType.ShortString, shortStringFields);

	  List<FieldType>mediumStringFields = new ArrayList<FieldType>();  
	  	  mediumStringFields.add(FieldType.InputText); 
	  	  mediumStringFields.add(FieldType.SpellcheckedText); 
	  	  _map.put(ValueType.MediumString, mediumStringFields);
  
	  List<FieldType>longStringFields = new ArrayList<FieldType>();  
	      longStringFields.add(FieldType.SpellcheckedText);
	  	  _map.put(ValueType.LongString, longStringFields);  
	  	  
	  List<FieldType>unlimitedStringFields = new ArrayList<FieldType>();  
	      unlimitedStringFields.add(FieldType.SpellcheckedText);
	  	  _map.put(ValueType.UnlimitedString, unlimitedStringFields);  
	  	  
	  List<FieldType>intFields = new ArrayList<FieldType>();  
	      intFields.add(FieldType.Integer);
	  	  _map.put(ValueType.Integer, intFields);
	  	  
	  List<FieldType>longFields = new ArrayList<FieldType>();  
	      longFields.add(FieldType.Long);
	  	  _map.put(ValueType.Long, longFields);
	  	  
	  List<FieldType>floatFields = new ArrayList<FieldType>();  
	      floatFields.add(FieldType.Float);
	  	  _map.put(ValueType.Float, floatFields);
	  	  
	  List<FieldType>idFields = new ArrayList<FieldType>();  
	      idFields.add(FieldType.InputHidden);
	  	  _map.put(ValueType.Id, idFields);
	  	  
	  List<FieldType>courseIdFields = new ArrayList<FieldType>();  
	      courseIdFields.add(FieldType.SelectCourse);
	  	  _map.put(ValueType.LoadableCourseId, courseIdFields);
	  	  
	  List<FieldType>userIdFields = new ArrayList<FieldType>();  
	      userIdFields.add(FieldType.SelectUser);
	  	  _map.put(ValueType.LoadableUserId, userIdFields);
	  	  
	  List<FieldType>booleanFields = new ArrayList<FieldType>();  
	      booleanFields.add(FieldType.Boolean);
	  	  _map.put(ValueType.Boolean, booleanFields);

	  List<FieldType>calendarFields = new ArrayList<FieldType>();  
	      calendarFields.add(FieldType.Date);
	  	  _map.put(ValueType.Date, calendarFields);
	  	  
	  List<FieldType>timeFields = new ArrayList<FieldType>();  
	      timeFields.add(FieldType.Time);
	  	  _map.put(ValueType.Time, timeFields);
	  	  
	  List<FieldType>dateTimeFields = new ArrayList<FieldType>();  
	      dateTimeFields.add(FieldType.DateTime);
	  	  _map.put(ValueType.DateTime, dateTimeFields);
	  	  
	  List<FieldType>uuidFields = new ArrayList<FieldType>();  
	      uuidFields.add(FieldType.InputText);
	  	  _map.put(ValueType.UniqueId, uuidFields);
	  	  
	  }

  
  /**
   * Retrieve the acceptable field types for this attribute (defined for simple types only) 
   */
private List<FieldType> getSupportedSimpleFieldTypes(ValueType type) {
	// Returns the list held in _map itself, not a copy, so a caller that changes it changes the
	// choices for every later lookup of that value type. For example MediumString yields InputText
	// then SpellcheckedText.
	List<FieldType> l = _map.get(type);
	
	if (null!=l)
	{
		return l;
	}
	// A value type with no entry, or a null type, has no supported simple fields; the message
	// comes from the clp_forms bundle's fieldtypes.error key and is thrown unchecked.
	String msg = BundleManagerFactory.getInstance().getBundle("clp_forms").getString("fieldtypes.error");
	throw new RuntimeException(msg);
}

private List<FieldType> getSupportedEnumeratedFieldTypes() {

	// Built fresh on each call, so unlike the simple lists this one can be changed by the caller
	// without effect elsewhere.
	List<FieldType> fieldTypes = new ArrayList<FieldType>();
	fieldTypes.add(FieldType.RadioGroup);
	fieldTypes.add(FieldType.Select);
	fieldTypes.add(FieldType.SelectBox);
	
	return fieldTypes;
}



/* (non-Javadoc)
 * @see blackboard.platform.forms.service.FieldManager#getSupportedFieldTypes(blackboard.persist.metadata.AttributeDefinition)
 */
public List<FieldType> getSupportedFieldTypes(AttributeDefinition attributeDefinition) 
{
	// Enumeration is checked before value type, so an enumerated property gets RadioGroup, Select
	// and SelectBox whatever its value type.
	if (attributeDefinition instanceof PropertyAttributeDefinition)
	{
		PropertyAttributeDefinition pad = (PropertyAttributeDefinition)attributeDefinition;
		if (pad.isEnumerated())
		{		
			return getSupportedEnumeratedFieldTypes();
		}
		else
		{
			return getSupportedSimpleFieldTypes(pad.getValueType());
		}		
	}
	else if (attributeDefinition instanceof RelationshipAttributeDefinition)
	{
	  // File and string relationships get their own picker types; every other relationship kind
	  // falls back to the general Picker.
	  Relationship<?,?,?> rel = ((RelationshipAttributeDefinition)attributeDefinition).getRelationship();
	  if (rel instanceof FileRelationship)
	  {
	    List<FieldType> list = new ArrayList<FieldType>(1);
	    list.add(FieldType.FilePicker);
	    return list;
	  }
	  else if (rel instanceof StringRelationship)
	  {
	    List<FieldType> list = new ArrayList<FieldType>(1);
      list.add(FieldType.StringPicker);
	    return list;
	  }
	  else
	  {
      List<FieldType> list = new ArrayList<FieldType>(1);
      list.add(FieldType.Picker);
      return list;
	  }
	}
	else
	{
	  // Any other definition, including null, also gets the general Picker.
	  List<FieldType> list = new ArrayList<FieldType>(1);
	  list.add(FieldType.Picker);
    return list;
	}
}


  /* (non-Javadoc)
   * @see blackboard.platform.forms.service.FieldManager#instantiateField(blackboard.platform.forms.Field.FieldType, blackboard.persist.metadata.AttributeDefinition)
   */
  @Override
  public Field instantiateField(FieldType type,AttributeDefinition definition)
  {
    Field f = null;
    String typeClass = type.getFieldClass();
    
    try {
      Class<?> fieldClass = Class.forName(typeClass);
      // Mirrors FieldDbMap.newObjectInstance: a relationship definition goes to the
      // RelationshipAttributeDefinition constructor and anything else is cast to
      // PropertyAttributeDefinition, so a type whose class lacks the matching constructor fails
      // here.
      if (definition instanceof RelationshipAttributeDefinition)
      {
        f = (Field)fieldClass.getConstructor(RelationshipAttributeDefinition.class).newInstance((RelationshipAttributeDefinition)definition);
      }
      else
      {
        f = (Field)fieldClass.getConstructor(PropertyAttributeDefinition.class).newInstance((PropertyAttributeDefinition)definition);
      }
      return f;
    } catch(Exception e) {
      // Reflection and cast failures are rethrown unchecked, with the type and definition in the
      // message, unlike the PersistenceException used when loading.
      throw new RuntimeException("This field type (" + type + ") is not supported for the given attribute definition:" + definition,e);
    }
  }




 
}
