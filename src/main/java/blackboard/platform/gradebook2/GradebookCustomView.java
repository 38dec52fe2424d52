/*
 * Holds one course's saved gradebook view as a persistable row of the gradebook_custom_view table:
 * title, description, view type, favorite flag, JSON text and a flag for whether it contains user
 * ids, each kept by a plain getter and setter. The view type and version carry
 * UpdateUse(Use.None), so an update leaves their stored values as they are. The alias map has no
 * column annotation and lives only on the object.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.RowVersion;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.validation.constraints.Length;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Table(value = "gradebook_custom_view")
public class GradebookCustomView extends AbstractIdentifiable implements Serializable
{
  private static final long serialVersionUID = 621986200504096541L;
  
  /**
   * The stored view_type codes S and C are listed in the same order as the constants and must
   * match each constant's value.
   */
  @EnumValueMapping(values = { "S", "C" })
  public static enum SmartViewType {
    SYSTEM("S"),
    CUSTOM("C");

    private final String _value;

    private SmartViewType(String value)
    {
      _value = value;
    }

    public String getValue()
    {
      return _value;
    }
    // True for CUSTOM and false for SYSTEM.
    public boolean getIsNotSystemType() {
      return SYSTEM != this;
    }
    // Builds the bundle key from the stored code, so SYSTEM reads
    // gradebook.smart.view.type.S.displayname from the gradebook2 bundle.
    public String getViewTypeDisplayName() {
      return BundleManagerFactory.getInstance().getBundle("gradebook2")
          .getString("gradebook.smart.view.type." + _value + ".displayname");
    }
  }
  
  public static final DataType DATA_TYPE = new DataType(GradebookCustomView.class);
  
  public static final String ITEM_ALIAS = "I_";
  public static final String GRADEBOOK_TYPE_ALIAS = "c_";
  public static final String GRADING_PERIOD_ALIAS = "gp_";
  public static final String GROUP_ALIAS = "gr_";
  public static final String STUDENT_ALIAS = "st_";

  @Column(value = "crsmain_pk1")
  @RefersTo(value=Course.class)
  private Id _courseId;
  
  @Column(value="title", multiByte=true)
  private String _title;

  @Column(value="description", multiByte=true)
  private String _description;
  
  @Column(value="view_type")
  @UpdateUse(Use.None)
  private SmartViewType _viewType;

  @Column(value = "favorite_ind")
  private boolean _favorite;
  
  @Column(value="json_text", multiByte=true, lob=true)
  private String _jsonText;
  
  @Column(value="version")
  @UpdateUse(Use.None)
  private transient RowVersion _version;
  
  @Column(value = "contains_userids_ind")
  private boolean _hasUserIds;
  
  /**
   * Starts as an empty map; setAliases replaces it with the caller's map object rather than adding
   * entries.
   */
  private Map<String, Id> _aliases = new HashMap<String, Id>();
  
  public GradebookCustomView() {  }
  
  public Id getCourseId() {
    return _courseId;
  }
  
  public void setCourseId(Id id) {
    this._courseId = id;
  }

  /**
   * The length constraint sits on the getter, so validation limits the description to 1000
   * characters.
   */
  @Length(max = 1000, message = "gradebook.custom.view.validation.description.length")
  public String getDescription() {
    return _description;
  }

  public void setDescription(String _description) {
    this._description = _description;
  }

  public SmartViewType getViewType() {
    return _viewType;
  }

  public void setViewType(SmartViewType _viewType) {
    this._viewType = _viewType;
  }

  /**
   * Both getters return the same flag, one in is-form and one in get-form.
   */
  public boolean isFavorite() { return _favorite; }
  public boolean getFavorite() {
    return _favorite;
  }

  public void setFavorite(boolean _favorite) {
    this._favorite = _favorite;
  }

  public String getJsonText() {
    return _jsonText;
  }

  public void setJsonText(String _jsonText) {
    this._jsonText = _jsonText;
  }
  
  /**
   * Validation limits the title to 64 characters.
   */
  @Length(max = 64, message = "gradebook.custom.view.validation.title.length")
  public String getTitle() {
    return _title;
  }

  public void setTitle(String _title) {
    this._title = _title;
  }

  public RowVersion getVersion() {
    return _version;
  }

  public void setVersion(RowVersion version) {
    this._version = version;
  }

  public Map<String, Id> getAliases() {
    return _aliases;
  }

  public void setAliases(Map<String, Id> aliases) {
    this._aliases = aliases;
  }

  public boolean isHasUserIds()
  {
    return _hasUserIds;
  }

  public void setHasUserIds(boolean hasUserIds)
  {
    this._hasUserIds = hasUserIds;
  }
}
