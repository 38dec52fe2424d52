package blackboard.data.coursemap;

import blackboard.data.content.Content;

/**
 * A menu item that is backed by a Content.
 */
public interface ContainsContent
{
  /**
   * @return the content this item represents
   */
  public Content getContent();

  /**
   * @return true if this item is reviewed
   */
  public boolean isReviewed();
  
  /**
   * @return true if the item's availabilty evaluates to true
   */
  public boolean isAvailable();
}
