/*
 * Holds a course's grading period as a row of gradebook_grading_period: a title, a description, an
 * ordering position and optional start and end dates. For display, the getters turn a missing
 * description or date into an empty string and format dates in the current user's locale. The
 * attached gradable items are kept only in memory, because that list has no column mapping, and
 * they can be returned ordered by item position.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.validation.constraints.Length;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Table("gradebook_grading_period")
public class GradingPeriod extends AbstractIdentifiable implements Serializable {

  private static final long serialVersionUID = -1312185811726432330L;
  public static final DataType DATA_TYPE = new DataType(GradingPeriod.class);

  @Column("crsmain_pk1") @RefersTo(Course.class) private Id _courseId;
  @Column(value = "title", multiByte = true) private String _title;
  @Column(value = "description", multiByte = true) private String _description;
  @Column("position") private int _position;
  @Column("start_date") private Calendar _startDate;
  @Column("end_date") private Calendar _endDate;
  
  /**
   * Starts empty and is package-visible; setItems replaces it with the caller's own list instead
   * of copying it.
   */
  List<GradableItem> _items = new ArrayList<GradableItem>(); 

  public Id getCourseId() {
    return _courseId;
  }

  public void setCourseId(Id id) {
    _courseId = id;
  }

  @Length(max = 1000, message = "grading.period.validation.description.length")
  public String getDescription() {
    // A null description reads as an empty string, so callers never receive null from this getter.
    if (_description == null) return "";
    return _description;
  }

  public void setDescription(String _description) {
    this._description = _description;
  }

  @Length(max = 64, message = "grading.period.validation.title.length")
  public String getTitle() {
    return _title;
  }

  public void setTitle(String _title) {
    this._title = _title;
  }

  public int getPosition() {
    return _position;
  }

  public void setPosition(int _position) {
    this._position = _position;
  }

  public Calendar getEndDate() {
    return _endDate;
  }

  public void setEndDate(Calendar date) {
    _endDate = date;
  }

  public Calendar getStartDate() {
    return _startDate;
  }

  public void setStartDate(Calendar date) {
    _startDate = date;
  }

  public String getFormattedStartDate() {
    if (null == _startDate) {
      return "";
    }
    
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    // Uses the MEDIUM date style of the locale from LocaleManagerFactory; a null start date gives
    // an empty string instead.
    return locale.formatDate(_startDate.getTime(), BbLocale.Date.MEDIUM);
  }

  public String getFormattedEndDate() {
    if (null == _endDate) {
      return "";
    }
    
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatDate(_endDate.getTime(), BbLocale.Date.MEDIUM);
  }

  public String getExternalId() {
    return getId().toExternalString();
  }
  
  public List<GradableItem> getSortedItems(){
    
    // Sorts the held list in place by ascending position, so getItems afterwards returns the same
    // order; for positions 3 and 1 the comparator returns 2, which puts the position-1 item first.
    Collections.sort(_items, new Comparator<GradableItem>() {
      public int compare(GradableItem item1, GradableItem item2) {
        return item1.getPosition() - item2.getPosition();
      }
    });
    
    return _items;
  }

  public List<GradableItem> getItems() {
    return _items;
  }

  public void setItems(List<GradableItem> items) {
    _items = items;
  }
}
