/*
 * Exposes an enumerated attribute whose allowed values come from an EnumeratedAttributeType rather
 * than a Java enum. Each lookup scans that type's value set in order and returns the first match,
 * or null when nothing matches. Reads and writes of the underlying property go through the
 * inherited getValue and setValue.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.EnumeratedAttributeDefinition;

import java.util.Set;

public class EnumeratedAttributeDefinitionImpl extends BasePropertyDefinition implements EnumeratedAttributeDefinition
{

    public EnumeratedAttributeDefinitionImpl()
    {
	    // The no-argument form leaves the attribute type null, so a type must be set before any
	    // lookup method runs.
	    this(null);
	    super.setEnumerated(true);
    }
    
	public EnumeratedAttributeDefinitionImpl(EnumeratedAttributeType type)
        {
	    super.setEnumeratedAttributeType(type);
        }
	
	public Set<EnumeratedValue> getEnumeratedValues()
	{
		Set<? extends EnumeratedValue> s = getEnumeratedAttributeType().getValues();
		// The cast only relabels the generic type; the result is the type's own value set, not a
		// copy.
		return (Set<EnumeratedValue>)s;
	}
	
	public EnumeratedValue fromExternalString(String externalString)
	{
		for(CustomEnumeratedValue v : getEnumeratedAttributeType().getValues())
		{
			if(v.getExternalString().equals(externalString))
				return v;
		}

		return null;
	}

	public EnumeratedValue fromEnumValue(Object enumValue)
	{
		for(CustomEnumeratedValue v : getEnumeratedAttributeType().getValues())
		{
			if(v.getEnumValue().equals(enumValue))
				return v;
		}
		
		return null;
	}
	
	public EnumeratedValue fromEnumId(Id customEnumId)
	{
		for(CustomEnumeratedValue v : getEnumeratedAttributeType().getValues())
		{
			if(v.getId().equals(customEnumId))
				return v;
		}
		
		return null;
	}
	
	public void setEnumeratedValue(Object target, EnumeratedValue value)
    {
	    setValue(target, value.getEnumValue());
    }
	
	public EnumeratedValue getEnumeratedValue(Object dataObject)
	{
		Object enumValue = getValue(dataObject);
		for(CustomEnumeratedValue v : getEnumeratedAttributeType().getValues())
		{
			if(v.getEnumValue().equals(enumValue))
				return v;
		}
		
		return null;
	}
	    
	/** 
	 * Get the DataType statically.
	 */
	public DataType getDataType()
	{
		return DATA_TYPE;
	}

	public boolean isEnumerated()
	{
		return true;
	}

	public static final DataType DATA_TYPE = new DataType(EnumeratedAttributeDefinition.class);

    
}
