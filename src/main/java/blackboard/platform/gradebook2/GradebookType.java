/*
 * Represents a gradebook category stored as a row of gradebook_type, linking a course to a title,
 * a description, several flags and a weight, with validation constraints declared on the getters.
 * Display text comes from looking up the stored title and description as keys in a resource
 * bundle, and each result is cached on the instance. The items in the category are loaded through
 * GradableItemDAO the first time they are asked for, and the same list decides whether the
 * category may be removed.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.constraints.NotNull;

import java.util.List;

@Table("gradebook_type")
public class GradebookType extends AbstractIdentifiable {

  public static final DataType DATA_TYPE = new DataType(GradebookType.class);

  @Column(value = "crsmain_pk1") @RefersTo(Course.class) @UpdateUse(Use.None) private Id _courseId;
  @Column(value = "name", multiByte = true) private String _title;
  @Column(value = "description", multiByte = true, lob = true) private String _description;

  /**
   * Looks up the localized label for the no-category case in the gradebook2 bundle on every call;
   * nothing is cached here.
   */
  public static String getNoCategoryTitle() {
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("gradebook2");
    return bundle.getString("categories.no_category");
  }

  @Column("user_defined_ind") @UpdateUse(Use.None) private Boolean _user_defined = true;
  @Column("scorable_ind") @UpdateUse(Use.None) private Boolean _scorable = true;
  @Column("calculated_ind") @UpdateUse(Use.None) private Boolean _calculated = false;
  /**
   * Starts at zero, and getWeight also turns a null value into zero.
   */
  @Column("weight") private Float weight = 0.0f;

  private String _displayedTitle;
  private String _displayedDescription;
  private List<GradableItem> _categoryItems;
  
  public boolean isCalculated() {
    return _calculated;
  }

  public void setCalculated(boolean _calculated) {
    this._calculated = _calculated;
  }

  @NotNull(message = "gradebook.type.validation.course.id.required", bundle = "gradebook2")
  public Id getCourseId() {
    return _courseId;
  }

  public void setCourseId(Id id) {
    _courseId = id;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String _description) {
    this._description = _description;
  }

  public boolean isScorable() {
    return _scorable;
  }

  public void setScorable(boolean _scorable) {
    this._scorable = _scorable;
  }

  @Length(max = 64, message = "gradebook.type.validation.name.length")
  @NotNull(message = "gradebook.type.validation.title.not.null", bundle = "gradebook2")
  public String getTitle() {
    return _title;
  }

  public void setTitle(String _title) {
    this._title = _title;
  }

  public boolean getUserDefined() {
    return _user_defined;
  }

  public void setUserDefined(boolean _user_defined) {
    this._user_defined = _user_defined;
  }

  /**
   * On the first call, loads the category's items by this object's id and keeps the list; an empty
   * list is kept too, and only setItems(null) makes the next call query again.
   */
  public List<GradableItem> getItems() {
    if (_categoryItems == null) {
      _categoryItems = GradableItemDAO.get().loadCategoryItems(getId());
    }
    return _categoryItems;
  }

  public void setItems(List<GradableItem> items) {
    _categoryItems = items;
  }

  public String getExternalId() {
    return getId().toExternalString();
  }

  /**
   * Removal is allowed only for user-defined categories that hold no items, so a built-in category
   * returns false even when it is empty; the item check may run the first load in getItems.
   */
  public boolean getCanRemove() {
    boolean canRemove = false;
    if ((_user_defined != null) && (_user_defined)) {
      if (getItems() == null || getItems().isEmpty()) {
        canRemove = true;
      }
    }
    return canRemove;
  }

  /**
   * Looks up the stored description as a key in the gradebook_type bundle and keeps the answer;
   * the lookup runs again only while the cached value is null, and a null description gives null.
   */
  public String getDisplayedDescription() {
    if (_displayedDescription == null && _description != null) {
      _displayedDescription = BundleManagerFactory.getInstance().getBundle("gradebook_type").getStringWithDefault(_description);
    }
    return _displayedDescription;
  }

  /**
   * Works the same way as getDisplayedDescription, using the stored title as the key.
   */
  public String getDisplayedTitle() {
    if (_displayedTitle == null && _title != null) {
      _displayedTitle = BundleManagerFactory.getInstance().getBundle("gradebook_type").getStringWithDefault(_title);
    }
    return _displayedTitle;
  }
  
  public float getWeight() {
      if (weight == null) {
        return 0;
      } else {
          return weight;
      }
  }

public void setWeight(float weight) {
      this.weight = weight;
  }
}
