/*
 * Holds one row of the system_history table, mapped column by column through the @Column
 * annotations on its private fields so the persistence layer can fill it from a query. Getters and
 * setters read and write the fields directly with no checks, and getDataType returns one DataType
 * built once for the class.
 */
package blackboard.platform.install;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Calendar;

@Table("system_history")
public class SystemHistoryEntry extends AbstractIdentifiable
{
  @Override
  public DataType getDataType()
      throws RuntimeException
    {
      return DATA_TYPE;
    }

  public Calendar getInstallDate()
  {
    return _installDate;
  }

  public void setInstallDate(Calendar installDate)
  {
    _installDate = installDate;
  }

  public String getType()
  {
    return _type;
  }

  public void setType(String type)
  {
    _type = type;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  public String getBbUid()
  {
    return _bbUid;
  }

  public void setBbUid(String bbUid)
  {
    _bbUid = bbUid;
  }

  public String getData()
  {
    return _data;
  }

  public void setData(String data)
  {
    _data = data;
  }

  public String getVersion()
  {
    return _version;
  }

  public void setVersion(String version)
  {
    _version = version;
  }

  /**
   * Created once when the class loads; every entry's getDataType returns this same instance.
   */
  private static final DataType DATA_TYPE = new DataType(SystemHistoryEntry.class);

  /**
   * SystemHistoryEntryDao orders its query by installDate, which is the name of this field without
   * the underscore.
   */
  @Column("install_date")
  private Calendar _installDate;

  @Column("install_type")
  private String _type;

  @Column("install_description")
  private String _description;

  @Column("bbuid")
  private String _bbUid;

  @Column("install_data")
  private String _data;

  @Column("install_version")
  private String _version;
}
