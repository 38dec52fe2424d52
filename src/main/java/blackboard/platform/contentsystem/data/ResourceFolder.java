package blackboard.platform.contentsystem.data;

import java.util.List;

public interface ResourceFolder extends Resource
{
  /**
   * @return the locations of the folder's entries
   */
  List<String> getDirectoryListing();

  List<String> getDirectoryListing(boolean recursive);

  /**
   * @return the folder's size limit in bytes
   */
  long getDirectoryQuota();
}
