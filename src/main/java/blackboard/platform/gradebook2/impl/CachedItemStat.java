/*
 * Holds one cached mean and median for a gradable item within a course, mapped to the
 * gradebook_sstu_stat_cache table through column annotations, and offers a helper that indexes a
 * batch of these rows by their item id.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.gradebook2.GradableItem;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores summary statistics about a specific gradable item.
 * 
 */
@Table("gradebook_sstu_stat_cache")
public class CachedItemStat extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(CachedItemStat.class);

  @Column("crsmain_pk1")
  @RefersTo(Course.class)
  private Id courseId;
  
  @Column("gradebook_main_pk1")
  @RefersTo(GradableItem.class)
  private Id gradableItemId;
  
  @Column("created")
  private Calendar dateCreated;
  
  @Column("median")
  private double median;
  
  @Column("mean")
  private double mean;

  public Id getCourseId()
  {
    return courseId;
  }

  public void setCourseId(Id courseId)
  {
    this.courseId = courseId;
  }

  public Calendar getDateCreated()
  {
    return dateCreated;
  }

  public void setDateCreated(Calendar dateCreated)
  {
    this.dateCreated = dateCreated;
  }

  public Id getGradableItemId()
  {
    return gradableItemId;
  }

  public void setGradableItemId(Id gradableItemId)
  {
    this.gradableItemId = gradableItemId;
  }

  public double getMean()
  {
    return mean;
  }

  /**
   * The boxed argument is unboxed into the primitive field, so passing null throws a
   * NullPointerException; setMedian behaves the same way.
   */
  public void setMean(Double mean)
  {
    this.mean = mean;
  }

  public double getMedian()
  {
    return median;
  }

  public void setMedian(Double median)
  {
    this.median = median;
  }

  /**
   * Builds a lookup keyed by gradable item id; if two stats share an id, the one met later in
   * iteration replaces the earlier, so stats A then B for item 7 leave only B.
   */
  public static Map<Id, CachedItemStat> toItemStatsByItemId(Collection<CachedItemStat> itemStats)
  {
    if (itemStats.isEmpty())
    {
      // This map is immutable, so callers must not add to the result when the input was empty.
      return Collections.emptyMap();
    }
    Map<Id, CachedItemStat> statsByItemId = new HashMap<Id, CachedItemStat>();
    for (CachedItemStat stat : itemStats)
    {
      statsByItemId.put(stat.getGradableItemId(), stat);
    }
    return statsByItemId;
  }
}
