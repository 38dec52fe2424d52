/*
 * Declares the lookup of a user's bookmarks by user id, returning any IBookmark subtype.
 */
package blackboard.platform.contentsystem.manager;

import blackboard.persist.Id;
import blackboard.platform.contentsystem.data.IBookmark;

import java.util.List;

public interface BookmarkManager
{
  List<? extends IBookmark> loadBookmarksByUserId(Id userId);
}
