/*
 * Maps a named report set, with an optional owner string, onto the report_set table. The
 * constraint annotations on the getters give the validation limits and their message keys.
 */
package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.NotEmpty;
import blackboard.platform.validation.constraints.NotNull;
import blackboard.platform.validation.constraints.Size;

@Table("report_set")
public class ReportSet extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(ReportSet.class);
  
  @Column(value="name", def="name", multiByte=true)
  private String _name;
  @Column(value="owner", def="owner", multiByte=true)
  private String _owner;

  public ReportSet()
  {
  }
  
  /**
   * The name must be non-null and non-empty and at most 255 long; null and "" both report
   * "set.name.required".
   */
  @NotNull(message="set.name.required")
  @NotEmpty(message="set.name.required")
  @Size(max=255,message="set.name.size")
  public String getName()
  {
    return _name;
  }
  public void setName(String name)
  {
    _name = name;
  }
  
  /**
   * The owner may be null or empty, but it is limited to 255 like the name.
   */
  @Size(max=255,message="set.owner.size")
  public String getOwner()
  {
    return _owner;
  }
  public void setOwner(String owner)
  {
    _owner = owner;
  }
}
