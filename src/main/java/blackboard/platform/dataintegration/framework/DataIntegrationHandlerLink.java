/*
 * A persistent record, in data_intgr_handler_link, of one custom link that a data integration
 * handler offers. It refers to its handler by id and carries a label, an action URL, a display
 * order and a link type that defaults to Integration. Whenever the handler manager saves a
 * handler, it deletes and rewrites all of that handler's links. It also deletes them before
 * deleting the handler.
 */
package blackboard.platform.dataintegration.framework;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * A custom link of a data integration handler, shown with the integrations of its type.
 */
@Table("data_intgr_handler_link")
public class DataIntegrationHandlerLink extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType( DataIntegrationHandlerLink.class );

  /**
   * Where the link is offered.
   */
  public enum Type
  {
    Integration;

    /**
     * @throws EnumConstantNotPresentException if no type has that name (case ignored)
     */
    public static Type fromValue( String value )
    {
      // Matching ignores case, so "integration" and "INTEGRATION" both give Integration; a null
      // value matches nothing and ends in the exception.
      for ( Type type : values() )
      {
        if ( type.name().equalsIgnoreCase( value ) )
        {
          return type;
        }
      }
      throw new EnumConstantNotPresentException( Type.class, value );
    }
  }

  /**
   * saveHandlerAndCustomLinks sets this from the saved handler's id, overwriting whatever the
   * caller put here.
   */
  @Column( value = "data_intgr_handler_pk1" )
  @RefersTo( DataIntegrationHandler.class )
  private Id _handlerId;

  @Column( value = "name", multiByte = true )
  private String _name;

  @Column( value = "action_url", multiByte = true )
  private String _actionURL;

  @Column( value = "display_order" )
  private int _displayOrder;

  @Column( value = "link_type" )
  private Type _type = Type.Integration;

  public Id getHandlerId()
  {
    return _handlerId;
  }

  public void setHandlerId( Id handlerId )
  {
    _handlerId = handlerId;
  }

  public String getName()
  {
    return _name;
  }

  public void setName( String name )
  {
    _name = name;
  }

  public String getActionURL()
  {
    return _actionURL;
  }

  public void setActionURL( String actionURL )
  {
    _actionURL = actionURL;
  }

  public int getDisplayOrder()
  {
    return _displayOrder;
  }

  public void setDisplayOrder( int displayOrder )
  {
    _displayOrder = displayOrder;
  }

  public Type getType()
  {
    return _type;
  }

  public void setType( Type type )
  {
    _type = type;
  }
}
