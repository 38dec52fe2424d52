package blackboard.data.content;

import java.util.List;

/**
 * A content item that holds other content items.
 */
public interface Folder
{
  /**
   * @return the content items directly inside this folder
   */
  public List<Content> getChildren();

  /**
   * Adds a content item to this folder.
   * @param content The content item to add
   */
  public void addContent(Content content);
}
