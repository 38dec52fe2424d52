/*
 * Maps a score_provider_action row: a named action with a description, an action URL and a control
 * logic string, tied to its owning ScoreProvider through score_provider_pk1. It holds data only.
 * The @Length getters cap description and URL at 512 under the data_validation bundle's maxlength
 * message.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.Length;

@Table("score_provider_action")
public class ScoreProviderAction extends AbstractIdentifiable
{
  /**
   * Persistence type tag keyed on this class.
   */
  public static final DataType DATA_TYPE = new DataType(ScoreProviderAction.class);
  
  @Column("name")
  private String _name;
  
  @Column("description")
  private String _description;
  
  @Column("action_url")
  private String _actionUrl;
  
  /**
   * Starts as Id.UNSET_ID until the owning score provider is set.
   */
  @Column("score_provider_pk1")
  @RefersTo(ScoreProvider.class)
  private Id _scoreProviderId = Id.UNSET_ID;
  
  /**
   * Stored and returned as a raw string; nothing in this class interprets it.
   */
  @Column("control_logic")
  private String _controlLogic;

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    this._name = name;
  }

  @Length( max=512,  bundle="data_validation", message="maxlength")
  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    this._description = description;
  }

  @Length( max=512,  bundle="data_validation", message="maxlength")
  public String getActionUrl()
  {
    return _actionUrl;
  }

  public void setActionUrl(String actionUrl)
  {
    this._actionUrl = actionUrl;
  }

  public Id getScoreProviderId()
  {
    return _scoreProviderId;
  }

  public void setScoreProviderId(Id scoreProviderId)
  {
    this._scoreProviderId = scoreProviderId;
  }
  
  public void setControlLogic(String controlLogic)
  {
    this._controlLogic = controlLogic;
  }
  
  public String getControlLogic()
  {
    return _controlLogic;
  }
  
}
