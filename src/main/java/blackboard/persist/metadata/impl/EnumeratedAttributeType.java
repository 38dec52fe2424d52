/*
 * Holds a named set of custom enumerated values along with their value type, implementation class
 * name and entity data type. The values are kept in a TreeSet ordered by
 * CustomEnumeratedValueComparator. Iteration therefore follows element index and then string
 * value, and two values that are equal on both keys count as one.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.PropertyAttributeDefinition.ValueType;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

public class EnumeratedAttributeType
{
    
    public EnumeratedAttributeType()
    {
    	this(null, null);
    }
    
    public EnumeratedAttributeType(String name, ValueType valueType)
    {
    	this(name, valueType, null);
    }
    
    public EnumeratedAttributeType(String name, ValueType valueType, DataType entityDataType)
    {
    	_name = name;
    	_valueType = valueType;
    	// The comparator also acts as the set's equality test. addValue with a value that matches
    	// an existing one on element index and string value leaves the set unchanged, and
    	// addValues skips such entries.
    	_enumValues = new TreeSet<CustomEnumeratedValue>(new CustomEnumeratedValueComparator());
    	_entityDataType = entityDataType;
    }
    
    public Id getId()
    {
    	return _id;
    }
    
    public DataType getDataType()
    {
		return DATA_TYPE;
    }

    public ValueType getValueType()
    {
    	return _valueType;
    }

    public void setId(Id id)
    {
    	_id = id;
    }
    public void setValueType(ValueType valueType)
    {
    	_valueType = valueType;
    }

    public String getName()
    {
    	return _name;
    }
    
    public void setName(String name) 
	{
		_name = name;
	}
    
    public Set<CustomEnumeratedValue> getValues()
    {
    	// Returns the live set, so changes made through it alter this type directly.
    	return _enumValues;
    }
    
    public void addValues(Set<CustomEnumeratedValue> values)
    {
    	_enumValues.addAll(values);
    }
    
    public void addValue(CustomEnumeratedValue value)
    {
    	_enumValues.add(value);
    }
    
	public static class CustomEnumeratedValueComparator implements Comparator<CustomEnumeratedValue>
	{
		public int compare(CustomEnumeratedValue o1, CustomEnumeratedValue o2)
		{
			// Null sorts before any non-null value: compare(null, v) gives -1, and compare(null,
			// null) gives 0.
			if (null == o1) 
			{
				if (null == o2)
				{
					return 0;
				} 
				else 
				{
					return -1;
				}
			}
			else if (null == o2) 
			{
				return 1;
			}
			
			// Element index decides first, and the string value only breaks ties; index 1 "b"
			// sorts before index 2 "a".
			int bDisplayOrder = o1.getElementIndex().compareTo(((CustomEnumeratedValue) o2).getElementIndex());
			if (0 != bDisplayOrder) 
			{
				return bDisplayOrder;
			}
			return o1.getStringValue().compareTo(((CustomEnumeratedValue) o2).getStringValue());
		}
	}
    
	public String getImplementationClass() {
		return _implementationClass;
	}

	public void setImplementationClass(String implementationClass) {
		_implementationClass = implementationClass;
	}

	public DataType getEntityDataType() {
		return _entityDataType;
	}
	
	public void setEntityDataType(DataType entityDataType) {
		_entityDataType = entityDataType;
	}
    
	private Id _id;
	private ValueType _valueType;
	private String _name;
	private String _implementationClass;
	
	private Set<CustomEnumeratedValue> _enumValues;
	private DataType _entityDataType;

	// Static methods and members
	public static final DataType DATA_TYPE = new DataType(EnumeratedAttributeType.class);
}
