package blackboard.platform.alignments;

import blackboard.persist.Id;

import java.util.Calendar;

/**
 * Answers questions about the alignments (goals, standards) of an item.
 */
public interface AlignmentHelper
{
  /**
   * @param itemId id of the aligned item, e.g. a content item
   * @return when the item's alignments last changed, or null if it has none
   */
  Calendar getModificationDate(Id itemId);
}
