/*
 * Declares what a bookmark exposes: a file entry path and a folder flag.
 */
package blackboard.platform.contentsystem.data;

public interface IBookmark
{
  String getFileEntryPath();

  boolean getFolderInd();
}
