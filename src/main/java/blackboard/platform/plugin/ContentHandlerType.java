package blackboard.platform.plugin;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;

/**
 * Links one content handler to the action type and create-text used when offering it.
 */
@Table(value = "content_handler_type")
public class ContentHandlerType extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(ContentHandlerType.class);

  /**
   * Starts as Id.UNSET_ID; the two-argument constructor leaves it there until setContentHandlerId
   * is called.
   */
  @Column(value = "content_handlers_pk1")
  @RefersTo(ContentHandler.class)
  @UpdateUse(Use.None)
  private Id _contentHandlerId = Id.UNSET_ID;
  
  /**
   * Both enum fields default to none, so a no-arg instance has no action and no create text.
   */
  @Column(value = "action_type")
  private ActionType _actionType = ActionType.none;
  
  @Column(value = "create_text")
  private CreateText _createText = CreateText.none;
  
  public ContentHandlerType()
  {
  }

	/**
	 * Basic constructor.
	 * 
	 * @param actionType the action type
	 * @param createText Create, link, add, none
	 */
	public ContentHandlerType(ActionType actionType, CreateText createText)
	{
		_actionType = actionType;
		_createText = createText;
	}
  
	public ContentHandlerType(Id contentHandlerId, ActionType actionType, CreateText createText)
	{
		_contentHandlerId = contentHandlerId;
		_actionType = actionType;
		_createText = createText;
	}

	/**
	 * @return the contentHandlerId
	 */
	public Id getContentHandlerId()
	{
	  return _contentHandlerId;
	}

	/**
	 * @param contentHandlerId the contentHandlerId to set
	 */
	public void setContentHandlerId(Id contentHandlerId)
	{
	  _contentHandlerId = contentHandlerId;
	}

	/**
	 * @return the action type
	 */
	public ActionType getActionType()
	{
	  return _actionType;
	}
 
	/**
	 * @param actionType the action type to set
	 */
	public void setActionType(ActionType actionType)
	{
	  _actionType = actionType;
	}

	/**
	 * @return the create text
	 */
	public CreateText getCreateText()
	{
	  return _createText;
	}

	/**
	 * @param createText to change to
	 */
	public void setCreateText(CreateText createText)
	{
	  _createText = createText;
	}

  
  /**
   * Action type of a content handler.
   */
  @EnumValueMapping(values = { "none", "build", "plan", "evaluate", "collaborate", "toolLinks", "mashup", "more", "createItem", "createMedia", "createOther",
      "newPage", "textbook", "image", "video", "audio", "file" })
  public enum ActionType
  {
    // Every constant name must also appear as a string in the @EnumValueMapping list above; add
    // new constants to both, spelled the same.
    none,
    build,
    plan,
    evaluate,
    collaborate,
    toolLinks,
    mashup,
    more,
    createItem,
    createMedia,
    createOther,
    newPage,
    textbook,
    image,
    video,
    audio,
    file
  }

  /**
   * Create text used: create, link, add or none.
   */
  @EnumValueMapping(values = { "none", "create", "link", "add" })
  public enum CreateText
  {
    // Kept in step with the @EnumValueMapping strings above; a constant missing there has no
    // mapped value.
    none,
    create,
    link,
    add
  }
}
