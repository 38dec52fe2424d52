package blackboard.data.gradebook.impl;

import blackboard.data.IBbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * An interface which defines the methods for an outcome definition bean beyond the
 * standard SDK defined methods.
 *
 */
public interface IOutcomeDefinition
  extends IBbObject
{
  /**
   * DataType constant for this interface.
   */
  public static final DataType DATA_TYPE =
    new DataType(OutcomeDefinition.class);


////////////////////////////////////////////////////////////////////////
// OVERRIDDEN BBOBJECT METHODS
////////////////////////////////////////////////////////////////////////
  
  public DataType getDataType();  

  
  /**
   * Returns the course ID for this outcome definition.
   *
   * @return The course ID.
   */
  public Id getCourseId();


  /**
   * Sets the course ID for this outcome definition.
   *
   * @param courseId course ID to set for this outcome definition.
   */
  public void setCourseId(Id courseId);


  /**
   * Returns the category ID for this outcome definition.
   *
   * @return The category ID.
   */
  public Id getCategoryId();


  /**
   * Sets the category ID for this outcome definition.
   *
   * @param categoryId category ID to set for this outcome definition.
   */
  public void setCategoryId(Id categoryId);


  /**
   * Returns the scale ID for this outcome definition.
   *
   * @return The scale ID.
   */
  public Id getScaleId();


  /**
   * Sets the scale ID for this outcome definition.
   *
   * @param scaleId Scale ID to set for this outcome definition.
   */
  public void setScaleId(Id scaleId);


  /**
   * Returns the title of the outcome definition.
   *
   * @return The title.
   */
  public String getTitle();


  /**
   * Sets the title of the outcome definition.
   *
   * @param title title to set for this outcome definition.
   */
  public void setTitle(String title);


  /**
   * Returns the description of this outcome definition.
   *
   * @return The description.
   */
  public String getDescription();


  /**
   * Sets the description of this outcome definition.
   *
   * @param description  Description to set.
   */
  public void setDescription(String description);


  /**
   * Returns the position of this outcome definition in relation to other definitions.
   *
   * @return The position.
   */
  public int getPosition();


  /**
   * Sets the position of this outcome definition in relation to other definitions.
   *
   * @param position  Position to set.
   */
  public void setPosition(int position);


  /**
   * Returns the due date for this outcome definition.
   *
   * @return The date.
   */
  public Calendar getDueDate();


  /**
   * Sets the due date for this outcome definition.
   *
   * @param calendar The date to set for this outcome definition.
   */
  public void setDueDate(java.util.Calendar calendar);


  /**
   * Returns the handler URL of this outcome definition.
   *
   * @return The URL.
   */
  public String getHandlerUrl();


  /**
   * Sets the handler url for this outcome definition.
   *
   * @param handlerUrl URL to set for this outcome definition.
   * @see blackboard.data.gradebook.impl.IOutcomeDefinition#getHandlerUrl()
   */  
  public void setHandlerUrl(String handlerUrl);


  /**
   * Returns the link ID of this outcome definition.
   *
   * @return The ID.
   */
  public String getLinkId();


  /**
   * Sets the link id for this outcome definition.
   *
   * @param linkId link ID to set for this outcome definition.
   * @see blackboard.data.gradebook.impl.IOutcomeDefinition#getLinkId()
   */
  public void setLinkId(String linkId);

  /**
   * Returns whether the outcome definition is visible to non-privileged users.
   *
   * @return Whether this is true or not.
   */
  public boolean isVisible();


  /**
   * Sets the visibility of the outcome definition to non-privileged users.
   *
   * @param isVisible If this is true or not.
   */
  public void setVisible(boolean isVisible);


  /**
   * Gets the total of points possible for the outcome definition.
   *
   * @return The total possible.
   */
  public float getPossible();


  /**
   * Sets the total possible for the outcome definition.
   *
   * @param possible Total possible to set for this outcome definition.
   */
  public void setPossible(float possible);


  /**
   * Returns the weight of the outcome definition in its category.
   *
   * @return The weighted value.
   */
  public float getWeight();


  /**
   * Sets the weight point of the outcome definition in its category.
   *
   * @param weight  weight to set.
   */
  public void setWeight(float weight);


  /**
   * Returns the outcome definition's category.
   *
   * @return The category.
   */
  public OutcomeDefinitionCategory getCategory();


  /**
   * Sets the category for the outcome definition.
   *
   * @param category The category to set for this outcome definition.
   */
  public void setCategory(OutcomeDefinitionCategory category);


  /**
   * Returns the scale for the outcome definition.
   *
   * @return The scale.
   */
  public OutcomeDefinitionScale getScale();


  /**
   * Sets the outcome definition's scale.
   *
   * @param scale The scale to set for this outcome definition.
   */
  public void setScale(OutcomeDefinitionScale scale);


  /**
   * Returns the date the outcome definition was added.
   *
   * @return The date.
   */
  public Calendar getDateAdded();


  /**
   * Sets the date this outcome definition was added.
   *
   * @param dateAdded  Date to set added.
   */
  public void setDateAdded(java.util.Calendar dateAdded);
}
