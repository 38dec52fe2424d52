/*
 * Names the attribute keys under which AttemptFile stores its values; each getter, setter and
 * default in that class reads or writes through one of these constants.
 */
package blackboard.data.gradebook.impl;

import blackboard.data.BbObjectDef;

public interface AttemptFileDef extends BbObjectDef
{
  public static final String IS_RECYCLED = "IsRecycled";
  public static final String SIZE = "FileSize";
  public static final String ACTION = "Action";
  public static final String FILE_TYPE = "FileType";
  public static final String NAME = "Name";
  public static final String LINK_NAME = "LinkName";
  public static final String PARENT_ID = "ParentId";
  public static final String ATTEMPT_ID = "AttemptId";
  public static final String REGISTRY = "Registry";
}
