package blackboard.persist.metadata.impl;

import blackboard.persist.metadata.EnumeratedAttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The enumerated property attribute definition class.
 */
public class EnumAttributeDefinition extends BasePropertyDefinition implements EnumeratedAttributeDefinition
{

	/**
	 * @param name		The name of the enumerated property (must correlate to a JavaBeans property)
	 * @param dataType	The name of the DataType for the enumerated property
	 */
	public EnumAttributeDefinition(String name, String dataType)
	{
		// The overridden setters below ignore their argument, so the enum value type and
		// enumerated flag must be set through super.
		super.setValueType(ValueType.Enum);
		super.setEnumerated(true);
		super.setName(name);
		super.setEntityDataTypeKey(dataType);

		// Runs after the name and data type key are set, because lookup finds the bean property by
		// that name on the entity class.
		initValues();
	}

	/**
	 * Pre-caches the enumeration values of the property named by this definition.
	 */
	private void initValues()
	{
		try
		{
			Class<?> entityClass = getEntityDataType().getTypeClass();
			BeanInfo beanInfo = Introspector.getBeanInfo(entityClass);
			PropertyDescriptor [] descriptors = beanInfo.getPropertyDescriptors();
			for(PropertyDescriptor descriptor : descriptors)
			{
				// If no property matches, both arrays stay null and later calls such as setValue
				// throw NullPointerException.
				if(descriptor.getName().equals(getName()))
				{
					Class<?> enumClass = descriptor.getPropertyType();
					// getEnumConstants returns null when the property type is not an enum, which
					// makes the next line throw NullPointerException.
					_enumValues = (Enum<?>[])enumClass.getEnumConstants();

					_enumWrappers = new EnumWrapper[_enumValues.length];
					for(int i = 0; i < _enumValues.length; i++)
					{
						// Each wrapper holds only an index into the cached constants, so wrapper i
						// always describes constant i.
						_enumWrappers[i] = new EnumWrapper(i);
					}
				}
			}
		}
		catch(IntrospectionException e)
		{
			throw new RuntimeException("Unable to load values for enumeration", e);
		}
	}
	
	/**
	 * Overridden as a no-op so nothing, including the superclass, can clear the enumerated flag.
	 */
	public void setEnumerated(boolean isEnumerated)
  {
	  // do nothing, we are enumerated regardless.
  }
	
	public void setValueType(ValueType type)
  {
	  // do nothing, we are an enum value regardless
  }

	public boolean isEnumerated()
	{
		return true;
	}

	public ValueType getValueType()
	{
		return ValueType.Enum;
	}
	
	public void setValue(Object dataObject, Object value)
	{
		// makes sure that only valid enums are being set (JDK doesn't prevent non-enum type objects)
		boolean match = false;
		// A linear scan is used because the property type alone does not stop a non-constant
		// object from being set by reflection.
		for(int i = 0; !match && i < _enumValues.length ; i++)
		{
			match = match || _enumValues[i].equals(value);
		}

		// reject the value if it is not an enumerated value of this type
		if(match)
			super.setValue(dataObject, value);
		else
			throw new IllegalArgumentException("Value not in set of enumerated values: " + value);
	}

	/**
	 * Returns a Set of enumerated values for this enumerated property.
	 */
	public Set<EnumeratedValue> getEnumeratedValues()
	{
		return new EnumSet();
	}

	/**
	 * Returns the EnumeratedValue whose enum constant name matches the given
	 * external string, or null if there is none.
	 */
	public EnumeratedValue fromExternalString(String externalString)
	{
		EnumeratedValue toReturn = null;
		for(int i = 0; i < _enumValues.length; i++)
		{
			// Matches the constant name, not toString, so labels overridden through toString do
			// not affect lookup; a null argument throws NullPointerException.
			if(externalString.equals(_enumValues[i].name()))
				toReturn = _enumWrappers[i];
		}

		return toReturn;
	}

	/**
	 * Returns an EnumeratedValue wrapper object given an enum value.
	 */
	public EnumeratedValue fromEnumValue(Object enumValue)
	{
		EnumeratedValue toReturn = null;
		try
		{
			// A non-enum argument throws ClassCastException here, and null throws
			// NullPointerException at the equals call; a ClassCastException makes the method
			// return null.
			Enum<?> e = (Enum<?>)enumValue;
			for(int i = 0; i < _enumValues.length; i++)
			{
				if(e.equals(_enumValues[i]))
					toReturn = _enumWrappers[i];
			}
		}
		catch(ClassCastException cce)
		{
			; // nothing of value to return here
		}

		return toReturn;
	}

	/**
	 * Sets the enumerated value of the target object.
	 */
	public void setEnumeratedValue(Object target, EnumeratedValue value)
	{
		super.setValue(target, value.getEnumValue());
	}

	/**
	 * Returns the enumerated value of the target object
	 */
	public EnumeratedValue getEnumeratedValue(Object dataObject)
	{
		Enum<?> e = (Enum<?>)super.getValue(dataObject);
		// Indexing by ordinal works because the wrappers were built in getEnumConstants order,
		// which is declaration order; a null property value throws NullPointerException.
		return _enumWrappers[e.ordinal()];
	}

	private Enum<?>[] _enumValues;
	private EnumWrapper[] _enumWrappers;

	/////////////////////////////////////////////////////////////
	//           Implementation Classes for EnumeratedValue
	/////////////////////////////////////////////////////////////

	private class EnumSet extends AbstractSet<EnumeratedValue>
	{
	    /**
	     * The set is a live view over the cached wrappers and allocates nothing but the iterator.
	     */
	    public Iterator<EnumeratedValue> iterator()
	    {
	        return new EnumIter();
        }
		public int size()
        {
	        return _enumValues.length;
        }
	}
	
	private class EnumIter implements Iterator<EnumeratedValue>
	{
	    private int index = 0;

	    public boolean hasNext()
	    {
	        return index < _enumWrappers.length;
        }

	    public EnumeratedValue next()
	    {
	        // Past the end this throws ArrayIndexOutOfBoundsException rather than
	        // NoSuchElementException.
	        return _enumWrappers[index++];
        }

	    public void remove()
	    {
	        throw new UnsupportedOperationException("Remove not supported");        
        }
	}
	
	/**
	 * Wraps a programmatic enumerated value as defined by the programmer.  This class
	 * relates external strings, labels and enumerated values for programmatic enumerations.
	 */
	private class EnumWrapper implements EnumeratedValue
	{
		final int _index;

		public EnumWrapper(int index)
		{
			_index = index;
		}

		public String getLabel()
		{
			return _enumValues[_index].toString();
		}


		public Object getEnumValue()
		{
			return _enumValues[_index];
		}

		public String getExternalString()
		{
			return _enumValues[_index].name();
		}

		public boolean isAvailable()
		{
			return true;
		}
	}
}
