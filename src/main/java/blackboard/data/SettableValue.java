package blackboard.data;

/**
 * A value that remembers whether it was set, so that "not given" can be told apart from a value
 * set to null.
 */
public class SettableValue<T>
{
  private T _value;
  private boolean _isSet = false;

  public SettableValue()
  {
  }

  /**
   * Sets the value (null included) and marks it set.
   */
  public void set(T value)
  {
    _value = value;
    _isSet = true;
  }

  /**
   * Returns the value, or null if it is not set.
   */
  public T get()
  {
    return _value;
  }

  public boolean isSet()
  {
    return _isSet;
  }

  /**
   * Drops the value and marks it not set.
   */
  public void clear()
  {
    _value = null;
    _isSet = false;
  }
}
