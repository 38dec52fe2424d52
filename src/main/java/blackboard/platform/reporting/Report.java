package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.tagging.Tag;
import blackboard.platform.workctx.WorkContextInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A report that has been run or is queued to run: the definition, parameters, format and brand
 * it runs with, and the file it produced. The property names are those of ReportDef.
 *
 */
public class Report extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(Report.class);

  /**
   * The formats a report can be rendered in.
   */
  public static enum Format
  {
    PDF, HTML, RTF, Excel, Word
  }

  private String _name;
  private String _description;
  private Calendar _dateExecuted;
  private Calendar _dateScheduled;
  private Long _executionDuration;
  private Format _format = Format.PDF;
  private boolean _isInQueue;
  private boolean _isPublic;
  private boolean _isSecure;
  private Id _reportBrandId = Id.UNSET_ID;
  private Id _reportDefinitionId = Id.UNSET_ID;
  private String _reportFileName;
  private String _reportOwner;
  private Id _workContextId = Id.UNSET_ID;

  /** Set when the report was loaded through a publication to a work context; not stored. */
  private boolean _isPublication;
  private WorkContextInfo _workContextInfo;
  private List<Tag> _tags;
  private List<ParameterValue> _parameters;

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  public Calendar getDateExecuted()
  {
    return _dateExecuted;
  }

  public void setDateExecuted(Calendar dateExecuted)
  {
    _dateExecuted = dateExecuted;
  }

  public Calendar getDateScheduled()
  {
    return _dateScheduled;
  }

  public void setDateScheduled(Calendar dateScheduled)
  {
    _dateScheduled = dateScheduled;
  }

  /**
   * How long the execution took, in milliseconds; null until the report has run.
   */
  public Long getExecutionDuration()
  {
    return _executionDuration;
  }

  public void setExecutionDuration(Long executionDuration)
  {
    _executionDuration = executionDuration;
  }

  public Format getFormat()
  {
    return _format;
  }

  public void setFormat(Format format)
  {
    _format = format;
  }

  public boolean getIsInQueue()
  {
    return _isInQueue;
  }

  public void setIsInQueue(boolean isInQueue)
  {
    _isInQueue = isInQueue;
  }

  public boolean getIsPublic()
  {
    return _isPublic;
  }

  public void setIsPublic(boolean isPublic)
  {
    _isPublic = isPublic;
  }

  public boolean getIsSecure()
  {
    return _isSecure;
  }

  public void setIsSecure(boolean isSecure)
  {
    _isSecure = isSecure;
  }

  public boolean getIsPublication()
  {
    return _isPublication;
  }

  public void setIsPublication(boolean isPublication)
  {
    _isPublication = isPublication;
  }

  public Id getReportBrandId()
  {
    return _reportBrandId;
  }

  public void setReportBrandId(Id reportBrandId)
  {
    _reportBrandId = reportBrandId;
  }

  public Id getReportDefinitionId()
  {
    return _reportDefinitionId;
  }

  public void setReportDefinitionId(Id reportDefinitionId)
  {
    _reportDefinitionId = reportDefinitionId;
  }

  public String getReportFileName()
  {
    return _reportFileName;
  }

  public void setReportFileName(String reportFileName)
  {
    _reportFileName = reportFileName;
  }

  public String getReportOwner()
  {
    return _reportOwner;
  }

  public void setReportOwner(String reportOwner)
  {
    _reportOwner = reportOwner;
  }

  public Id getWorkContextId()
  {
    return _workContextId;
  }

  public void setWorkContextId(Id workContextId)
  {
    _workContextId = workContextId;
  }

  public WorkContextInfo getWorkContextInfo()
  {
    return _workContextInfo;
  }

  public void setWorkContextInfo(WorkContextInfo workContextInfo)
  {
    _workContextInfo = workContextInfo;
  }

  /**
   * A report is scheduled while it waits to be run: it has a scheduled date and no execution
   * date yet.
   */
  public boolean isScheduled()
  {
    return _dateScheduled != null && _dateExecuted == null;
  }

  /**
   * @return The tags of the report, or null if none were set or added.
   */
  public List<Tag> getTags()
  {
    return _tags;
  }

  public void setTags(List<Tag> tags)
  {
    _tags = tags;
  }

  public void addTag(Tag tag)
  {
    if (_tags == null)
    {
      _tags = new ArrayList<Tag>();
    }
    _tags.add(tag);
  }

  /**
   * @return The parameter values the report runs with, or null if none were set or added.
   */
  public List<ParameterValue> getParameters()
  {
    return _parameters;
  }

  public void setParameters(List<ParameterValue> parameters)
  {
    _parameters = parameters;
  }

  public void addParameter(ParameterValue parameter)
  {
    if (_parameters == null)
    {
      _parameters = new ArrayList<ParameterValue>();
    }
    _parameters.add(parameter);
  }
}
