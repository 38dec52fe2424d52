/*
 * Keeps the metadata for one file attached to a gradebook attempt: size, name, link name, parent
 * and attempt ids, a registry, and two enum fields saying how the file is handled and whose file
 * it is. Every value lives in the inherited attribute map under an AttemptFileDef key. The
 * no-argument constructor writes the defaults, and the two file-based constructors call it first
 * and then copy what they can from the given file.
 */
package blackboard.data.gradebook.impl;

import blackboard.base.BbEnum;
import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.data.registry.Registry;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.io.File;

public class AttemptFile extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(AttemptFile.class);

  /**
   * Three fixed values; DEFAULT refers to LINK, which is what a new AttemptFile starts with.
   */
  public static final  class Action extends BbEnum
  {
    private Action(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static Action[] getValues()
    {
      return (Action[]) BbEnum.getValues(Action.class);
    }

    /**
     * Looks the value up through BbEnum restricted to Action.class, so the cast holds for whatever
     * is returned.
     */
    public static Action fromExternalString(String externalString)
        throws IllegalArgumentException
    {
      return (Action) BbEnum.fromExternalString(externalString, Action.class);
    }

    public static Action fromFieldName(String fieldName)
    {
      return (Action) BbEnum.fromFieldName(fieldName, Action.class);
    }

    public static final Action LINK = new Action("LINK");
    public static final Action EMBED = new Action("EMBED");
    public static final Action PACKAGE = new Action("PACKAGE");
    /**
     * Must stay below LINK: static fields are initialised in textual order, so declared earlier it
     * would pass null to defineDefault.
     */
    public static final Action DEFAULT = (Action) defineDefault(Action.LINK);
  }

  public static final class FileType extends BbEnum
  {
    private FileType(String enumFieldName)
    {
      super(enumFieldName);
    }
    public static FileType[] getValues()
    {
      return (FileType[]) BbEnum.getValues(FileType.class);
    }

    public static FileType fromExternalString(final String externalString)
        throws IllegalArgumentException
    {
      return (FileType) BbEnum.fromExternalString(externalString, FileType.class);
    }

    public static FileType fromFieldName(String fieldName)
    {
      return (FileType) BbEnum.fromFieldName(fieldName, FileType.class);
    }

    public static final FileType STUDENT = new FileType("STUDENT");
    public static final FileType INSTRUCTOR_COMMENTS = new FileType("INSTRUCTOR_COMMENTS");
    public static final FileType INSTRUCTOR_NOTES = new FileType("INSTRUCTOR_NOTES");
    /**
     * Declared after STUDENT for the same static-initialisation reason; a new AttemptFile is
     * marked STUDENT.
     */
    public static final FileType DEFAULT = (FileType) defineDefault(FileType.STUDENT);
  }

  /**
   * Starts unrecycled, size 0, default action and file type, no name or link name, a null parent
   * id and an unset attempt id.
   */
  public AttemptFile()
  {
    _bbAttributes.setBoolean(AttemptFileDef.IS_RECYCLED, false);
    _bbAttributes.setLong(AttemptFileDef.SIZE, 0);
    _bbAttributes.setBbEnum(AttemptFileDef.ACTION, Action.DEFAULT);
    _bbAttributes.setBbEnum(AttemptFileDef.FILE_TYPE, FileType.DEFAULT);
    _bbAttributes.setString(AttemptFileDef.NAME, null);
    _bbAttributes.setString(AttemptFileDef.LINK_NAME, null);
    _bbAttributes.setId(AttemptFileDef.PARENT_ID, null);
    _bbAttributes.setId(AttemptFileDef.ATTEMPT_ID, Id.UNSET_ID);
    _bbAttributes.setObject(AttemptFileDef.REGISTRY);
  }

  public AttemptFile(BbFile file)
  {
    // this() runs first so the defaults exist; only the size is copied, and the name stays null.
    this();
    setSize(file.getSize());
  }

  public AttemptFile(File file)
  {
    this();
    // Checked before reading the length, because File.length() returns 0 for a missing file and
    // would otherwise be stored silently.
    if (!file.exists())
      throw new IllegalArgumentException();
    setSize(file.length());
    setName(file.getName());
  }

  public Action getAction()
  {
    return (Action) _bbAttributes.getBbEnum(AttemptFileDef.ACTION);
  }

  public void setAction(Action action)
  {
    _bbAttributes.setBbEnum(AttemptFileDef.ACTION, action);
  }

  public long getSize()
  {
    return _bbAttributes.getSafeLong(AttemptFileDef.SIZE);
  }

  public void setSize(long size)
  {
    _bbAttributes.setLong(AttemptFileDef.SIZE, size);
  }

  public String getName()
  {
    return _bbAttributes.getSafeString(AttemptFileDef.NAME);
  }

  public void setName(String name)
  {
    _bbAttributes.setString(AttemptFileDef.NAME, name);
  }

  public String getLinkName()
  {
    return _bbAttributes.getSafeString(AttemptFileDef.LINK_NAME);
  }

  public void setLinkName(String name)
  {
    _bbAttributes.setString(AttemptFileDef.LINK_NAME, name);
  }

  public Id getParentId()
  {
    return _bbAttributes.getSafeId(AttemptFileDef.PARENT_ID);
  }

  public void setParentId(Id id)
  {
    _bbAttributes.setId(AttemptFileDef.PARENT_ID, id);
  }

  public void setAttemptId(Id id)
  {
    _bbAttributes.setId(AttemptFileDef.ATTEMPT_ID, id);
  }

  /**
   * Returns Id.UNSET_ID until setAttemptId is called, while getParentId reads through getSafeId
   * instead.
   */
  public Id getAttemptId()
  {
    return _bbAttributes.getId(AttemptFileDef.ATTEMPT_ID);
  }

  public FileType getFileType()
  {
    return (FileType) _bbAttributes.getBbEnum(AttemptFileDef.FILE_TYPE);
  }

  public void setFileType(FileType fileType)
  {
    _bbAttributes.setBbEnum(AttemptFileDef.FILE_TYPE, fileType);
  }

  /**
   * The stored object is cast, so anything other than a Registry in this slot fails here with a
   * ClassCastException.
   */
  public Registry getRegistry()
  {
    return (Registry)_bbAttributes.getObject(AttemptFileDef.REGISTRY);
  }

  public void setRegistry(Registry reg)
  {
    _bbAttributes.setObject(AttemptFileDef.REGISTRY, reg);
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
