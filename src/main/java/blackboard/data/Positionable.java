package blackboard.data;

/**
 * Class Positionable.
 * <p>
 * An item that carries a position within an ordered list.
 */
public interface Positionable
{
  /**
   * Sentinel indicating position is undefined.
   */
  public static final int POS_UNDEFINED = -1;

  /**
   * Get the position.
   * @return  int 
   */
  public int getPosition();
  /**
   * Set the position.
   * @param position
   */
  public void setPosition(int position);
}
