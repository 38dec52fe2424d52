package blackboard.data.usercolumnaccess;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.rest.receipt.LocalizableMessage;

/**
 * Whether a column (field) of the users is shown and may be edited, and where it comes in the
 * order of the user fields. Its title is the "display_title" entry of the column in the
 * user_column_access bundle.
 */
@Table("user_column_access")
public class UserColumnAccess extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(UserColumnAccess.class);

  static final String BUNDLE = "user_column_access";

  @Column("column_name")
  private String _columnName;

  @Column("display_ind")
  private boolean _displayIndex;

  @Column("edit_ind")
  private boolean _editIndex;

  @Column("display_seq")
  private int _displaySeq;

  public String getColumnName()
  {
    return _columnName;
  }

  public void setColumnName(String columnName)
  {
    _columnName = columnName;
  }

  public boolean getDisplayIndex()
  {
    return _displayIndex;
  }

  public void setDisplayIndex(boolean displayIndex)
  {
    _displayIndex = displayIndex;
  }

  public boolean getEditIndex()
  {
    return _editIndex;
  }

  public void setEditIndex(boolean editIndex)
  {
    _editIndex = editIndex;
  }

  public int getDisplaySeq()
  {
    return _displaySeq;
  }

  public void setDisplaySeq(int displaySeq)
  {
    _displaySeq = displaySeq;
  }

  public String getDisplayTitle()
  {
    return BundleManagerFactory.getInstance().getBundle(BUNDLE).getString(getTitleKey(_columnName));
  }

  public LocalizableMessage getLocalizableTitle()
  {
    return new LocalizableMessage(BUNDLE, getTitleKey(_columnName), null);
  }

  /**
   * The bundle key of the title of a column.
   */
  public static String getTitleKey(String columnName)
  {
    return columnName + ".display_title";
  }
}
