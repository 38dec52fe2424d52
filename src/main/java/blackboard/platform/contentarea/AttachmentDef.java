package blackboard.platform.contentarea;

import blackboard.data.BbObjectDef;

/**
<p>Class definition for AttachedFile objects.</p>
<p><b>Scope</b>: <br>
Provides class definitions for AttachedFile objects.
</p>
*/

public interface AttachmentDef extends BbObjectDef 
{
  /** @bbKeyField */
  public static final String PARENT_ID = "parentId";
  /**
   * Property names used to map Attachment fields; renaming one breaks the mapping of that field.
   */
  public static final String RECYCLED = "recycled";
  public static final String STORAGE_TYPE = "storageType";
  public static final String FILE_SIZE = "fileSize";
  public static final String FILE_ACTION = "fileAction";
  public static final String FILE_NAME = "fileName";
  public static final String LINK_NAME = "linkName";
}
