package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.data.registry.Registry;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;

/**
 * A file attached to a content item, with the files it holds (when it is a package) and its
 * registry.
 */
public class ContentFile extends AbstractContentFile
{
  /** The data type */
  public static final DataType DATA_TYPE = new DataType(ContentFile.class);

  private Registry _registry = null;

  private List<ChildFile> _childFiles = new ArrayList<ChildFile>();

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Action getAction()
  {
    return (Action) _bbAttributes.getBbEnum("Action");
  }

  public void setAction(Action action)
  {
    _bbAttributes.setBbEnum("Action", action);
  }

  /**
   * @return the id of the content item the file is attached to.
   */
  public Id getContentId()
  {
    return _bbAttributes.getSafeId("ContentId");
  }

  public void setContentId(Id contentId)
  {
    _bbAttributes.setId("ContentId", contentId);
  }

  public Registry getRegistry()
  {
    return _registry;
  }

  public void setRegistry(Registry registry)
  {
    _registry = registry;
  }

  public List<ChildFile> getChildFiles()
  {
    return _childFiles;
  }

  public void addChildFile(ChildFile childFile)
  {
    _childFiles.add(childFile);
  }

  /**
   * How a file is presented with its content item.
   */
  public static final class Action extends BbEnum
  {
    public static final Action LINK = new Action("LINK");
    public static final Action EMBED = new Action("EMBED");
    public static final Action BROKEN_IMAGE = new Action("BROKEN_IMAGE");
    public static final Action DEFAULT = (Action) defineDefault(LINK);

    private Action(String enumAction)
    {
      super(enumAction);
    }
  }
}
