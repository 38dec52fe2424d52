package blackboard.base;

/**
 * Generic contract for all factories.
 */
public interface IFactory<T>
{
  /**
   * Gets an instance of the object.
   *
   * @return An instance of the object.
   */
  public T getInstance();
}
