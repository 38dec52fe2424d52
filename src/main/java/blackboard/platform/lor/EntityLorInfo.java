package blackboard.platform.lor;

import blackboard.persist.Id;

/**
 * Information about operations on learning object repositories.  
 */
public abstract class EntityLorInfo
{
    /**
     * the provider, if any, registered for the type handled by this class.  Null if none.
     */
    protected final LoProvider _provider;
    /**
     * the course in which an operation is occurring
     */
    protected final Id _courseId;

    private final Id _parentEntityId;

    private final LorClient _client;


    /**
     * Creates an EntityLorInfo view instance.
     * 
     * @param category category of operation
     * @param subtypeId sub-type, if any, within the category
     * @param courseId course owning the entity that is the subject of LOR operations
     * @param parentEntityId parent entity of the subject entity
     */
    protected EntityLorInfo( LoProviderCategory category, String subtypeId, Id courseId, Id parentEntityId )
    {
        // The provider is resolved once here; a null provider means LOR is off for this type.
        _courseId = courseId;
        _parentEntityId = parentEntityId;

        _client = LorClientFactory.getInstance();
        _provider = _client.getProvider( category, subtypeId );
    }

    /**
     * The provider, if any, with a repository corresponding to this info type.
     * 
     * @return provider, or null if none registered
     */
    public LoProvider getProvider()
    {
        return _provider;
    }

    /**
     * Whether the LOR integration subsystem is enabled or not.
     * 
     * @return true if enabled, false otherwise.
     */
    public boolean isEnabled()
    {
        return ( null != _provider );
    }

	/**
	 * LOR discovery/search interface for the item type defined by this class
	 *
	 * @return a URL
	 */
	public String getDiscoveryUrl()
	{
		// Empty when there is no provider or subscribing isn't allowed. The parent is passed as
		// its external string, or null.
		if(( null != _provider ) && getCanSubscribe())
		{
			return _provider.getDiscoveryUrl( _courseId, ( ( _parentEntityId == null ) ? null : _parentEntityId.getExternalString() ) );
		}
		return "";
	}

   /**
    * Builds JavaScript for functions that begin another LOR publishing handshake.
    * @return the JavaScript
    */
   public String getPublishMultipleUrl()
	{
      // Yields javascript:lor.publishMultipleItems('<course>', '<provider>', ''). A provider must
      // be registered.
      StringBuilder args = new StringBuilder( "javascript:lor.publishMultipleItems(" );

      args.append( "'" ).append( _courseId.toExternalString() ).append( "', " );
      args.append( "'" ).append(  _provider.getExternalId() ).append( "', " );
      args.append( "''" );

      args.append( ")" );

      return args.toString();
   }

    /**
     * Checks if this course can subscribe to the particular item type defined
     * by the course. Checks the following:
     * 1. Valid LORClient
     * 2. Operation is enabled
     *
     * @return whether subscribing is allowed
     */
    private boolean getCanSubscribe()
    {
        // Both conditions listed above must hold.
        if( null == _client )
        {
            return false;
        }

        if( !_client.isOperationAllowed( LorClient.Operation.SubscriptionCreate ) )
        {
            return false;
        }

        return true;
    }

}
