/*
 * Models a named report bundle stored in the report_bundle table, with a description, an owning
 * work context, a type and a last run date. The Column annotations map each field to its column.
 * The constraint annotations on the getters give the validation rules and their message keys. The
 * type is stored only as its name string and is turned back into a ReportType on every read
 * through the report type manager, so setType and getType convert in opposite directions.
 */
package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.reporting.service.ReportTypeManagerFactory;
import blackboard.platform.validation.constraints.NotEmpty;
import blackboard.platform.validation.constraints.NotNull;
import blackboard.platform.validation.constraints.Size;
import blackboard.platform.workctx.WorkContext;

import java.util.Calendar;

@Table("report_bundle")
public class ReportBundle extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(ReportBundle.class);

  @Column(value="name", def="name", multiByte=true)
  private String _name;
  @Column(value="description", def="description", multiByte=true)
  private String _description;
  @Column(value="work_ctx_pk1", def="workCtxId")
  @RefersTo(WorkContext.class)
  private Id _workCtxId;
  /**
   * The stored form of the type is only its name; getType and setType convert between this string
   * and a ReportType.
   */
  @Column(value="type", def="type", multiByte=true)
  private String _typeStr;
  @Column(value="last_run_date", def="lastRunDate")
  private Calendar _lastRunDate;

  /**
   * Only the work context starts as Id.UNSET_ID; name, description, type and last run date start
   * as null.
   */
  public ReportBundle()
  {
    _workCtxId = Id.UNSET_ID;
  }

  @NotNull(message="bundle.name.required")
  @NotEmpty(message="bundle.name.required")
  @Size(max=255,message="bundle.name.size")
  public String getName()
  {
    return _name;
  }
  public void setName(String name)
  {
    _name = name;
  }

  @Size(max=1000,message="bundle.description.size")
  public String getDescription()
  {
    return _description;
  }
  public void setDescription(String description)
  {
    _description = description;
  }

  @NotNull(message="bundle.workctxid.required")
  @NotEmpty(message="bundle.workctxid.required")
  public Id getWorkCtxId()
  {
    return _workCtxId;
  }

  public void setWorkCtxId(Id workCtxId)
  {
    _workCtxId = workCtxId;
  }

  @NotNull(message="bundle.type.required")
  @NotEmpty(message="bundle.type.required")
  public ReportType getType()
  {
    // A bundle with no stored type name yields null rather than a placeholder type.
    if(_typeStr == null)
      return null;
    else
    {
      // The lookup runs on each call, so a type registered after this bundle was loaded is still
      // found.
      ReportType type = ReportTypeManagerFactory.getInstance().getReportType(_typeStr);
      
      // An unknown name such as "custom" yields SimpleReportType("custom", "") instead of null, so
      // the name read from the row survives a save.
      if(type == null)
        return new SimpleReportType(_typeStr, "");
      else
        return type;
    }
  }
  public void setType(ReportType type)
  {
    // A null type clears the stored name, so a later getType returns null and fails the NotNull
    // rule above.
    if(type == null)
      _typeStr = null;
    else
      _typeStr = type.getName();
  }

  public Calendar getLastRunDate()
  {
    return _lastRunDate;
  }
  public void setLastRunDate(Calendar lastRunDate)
  {
    _lastRunDate = lastRunDate;
  }
}
