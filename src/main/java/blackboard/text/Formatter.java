package blackboard.text;

/**
 * Represents a format for presenting data to an external source (i.e., the UI).
 *
 * A <code>Formatter</code> will usually have a method for formatting data into
 * the string form for display and a method for converting from the display
 * string form to the internal data form.
 *
 * @param <T> The type of data that is being formatted.
 */
public interface Formatter<T>
{
  /**
   * Formats the data value into a string value. If the provided data value is
   * <code>null</code>, the behavior of the formatter is format specific
   * (although, implementations should endeavor to gracefully handle a
   * <code>null</code> data value).
   *
   * @param data the data value being formatted. May be <code>null</code>.
   * @return the type-specific formatted value. Never <code>null</code>.
   */
  public String format(T data);

  /**
   * Parses the string value and returns the type-specific data value.
   *
   * @param value the string representation of the value. This value should not
   * be <code>null</code> although a formatter implementation will handle
   * <code>null</code> and empty strings gracefully.
   * @return the type-specific data value. May be <code>null</code>.
   * @throws InvalidFormatException if the provided string value could not be
   * parsed by the formatter.
   */
  public T parse(String value) throws InvalidFormatException;
}
