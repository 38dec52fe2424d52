package blackboard.data.content;

import java.util.List;

/**
 * The content items of an aggregate, in their order.
 */
public class Sequence
{
  private final List<Content> _contents;

  public Sequence(List<Content> contents)
  {
    _contents = contents;
  }

  public List<Content> getContents()
  {
    return _contents;
  }
}
