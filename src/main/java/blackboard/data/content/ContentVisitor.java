package blackboard.data.content;

/**
 * Visits the items of a content tree; see Content.traverseContent.
 */
public interface ContentVisitor
{
  /**
   * Called when the walk enters an item, before its children.
   */
  public void visitContent(Content content);

  /**
   * Called when the walk leaves an item, after its children.
   */
  public void leaveContent(Content content);
}
