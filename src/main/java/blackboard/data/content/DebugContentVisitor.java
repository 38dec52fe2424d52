package blackboard.data.content;

/**
 * Prints a content tree to standard output, one item a line, indented by depth.
 */
public class DebugContentVisitor implements ContentVisitor
{
  private int _depth = 0;

  public void visitContent(Content content)
  {
    StringBuilder line = new StringBuilder();
    for (int i = 0; i < _depth; i++)
    {
      line.append("  ");
    }
    line.append(content.getTitle()).append(" [").append(content.getId()).append(']');
    System.out.println(line);
    _depth++;
  }

  public void leaveContent(Content content)
  {
    _depth--;
  }
}
