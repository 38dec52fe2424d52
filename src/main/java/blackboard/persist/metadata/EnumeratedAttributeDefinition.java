package blackboard.persist.metadata;

import java.util.Set;

/**
 * <p>
 * This is an extension to the {@link PropertyAttributeDefinition} for those cases
 * where we have an attribute which has enumerated values.
 * </p>
 */
public interface EnumeratedAttributeDefinition
    extends PropertyAttributeDefinition
  {
  /**
   * Returns the set of enumerated values for this DataType.
   * @return Enumerated values
   */
  public Set<EnumeratedValue> getEnumeratedValues();

  /**
   * Gets a value for an AttributeDefinition given an external value mapping.
   * @param externalValue the external value
   * @return the EnumeratedValue for the external value
   */
  public EnumeratedValue fromExternalString( String externalValue );

  /**
   * Gets a value for an AttributeDefinition given an internal value mapping.
   * @param value the value
   * @return the EnumeratedValue for the value
   */
  public EnumeratedValue fromEnumValue( Object value );

  /**
   * Sets the enumerated value for a value.
   * @param value the value
   * @param enumeratedValue the enumerated value
   */
  public void setEnumeratedValue( Object value, EnumeratedValue enumeratedValue );

  /**
   * Gets the enumerated value for a value.
   * @param value the value
   * @return the enumerated value
   */
  public EnumeratedValue getEnumeratedValue( Object value );

  /**
   * One allowed value of an enumerated attribute, with its display label, stored value and
   * external string form.
   */
  public interface EnumeratedValue
    {
    public String getLabel();

    public Object getEnumValue();

    public String getExternalString();

    /**
     * Tells whether this value can currently be chosen.
     */
    public boolean isAvailable();
    }
  }
