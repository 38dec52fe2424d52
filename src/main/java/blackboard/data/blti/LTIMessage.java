/*
 * Persistent row in lti_message describing a message type, an enabled capability and a path. It is
 * owned by a resource handler and can also be linked directly to a tool proxy. getToolProxy
 * resolves the proxy through the DAOs, loading the handler first when no direct link is set.
 * Parameters are kept in an in-memory list that callers fill through getMessageParameters.
 */
package blackboard.data.blti;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.blti.LTIResourceHandlerDAO;
import blackboard.persist.blti.LTIToolProxyDAO;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a message in a resource handler
 *
 */
@Table("lti_message")
public class LTIMessage
extends AbstractIdentifiable
{

	public static final DataType DATA_TYPE = new DataType(LTIMessage.class);

	private final List<LTIMessageParameter> _messageParameters = new ArrayList<LTIMessageParameter>();

	/**
	 * Optional direct link to the tool proxy; when it is null, getToolProxy falls back on the
	 * resource handler's proxy.
	 */
	@Column(value="lti_tool_proxy_pk1", def=LTIMessageDef.LTI_TOOL_PROXY_ID)
	@RefersTo(LTIToolProxy.class)
	private Id _toolProxyId;

	@Column(value="lti_resource_handler_pk1", def = LTIMessageDef.LTI_RESOURCE_HANDLER_ID)
	@RefersTo(LTIResourceHandler.class)
	private Id _resourceHandlerId;

	@Column(value="message_type", def = LTIMessageDef.MESSAGE_TYPE)
	private String _messageType;

	@Column(value="enabled_capability", def = LTIMessageDef.ENABLED_CAPABILITY)
	private String _enabledCapability;

	@Column(value="path", def = LTIMessageDef.PATH)
	private String _path;

        /**
         * Loads the tool proxy, falling back to the resource handler's tool proxy when none is set directly.
         */
        public LTIToolProxy getToolProxy() throws PersistenceException
        {
            Id toolProxyid;
            // A directly set proxy id takes priority. Otherwise the id is read from the resource
            // handler loaded by _resourceHandlerId, which costs an extra DAO load, and that path
            // needs the handler id to be set.
            if(_toolProxyId != null)
            {
                toolProxyid = _toolProxyId;
            }
            else
            {
                toolProxyid = LTIResourceHandlerDAO.Factory.getInstance().loadById(_resourceHandlerId).getToolProxyId();
            }
            return LTIToolProxyDAO.Factory.getInstance().loadById(toolProxyid);
        }
        
        public void setToolProxyId(Id toolProxyId)
        {
            _toolProxyId = toolProxyId;
        }
        
      public String getEnabledCapability() {
        return(_enabledCapability);
      }

      public void setEnabledCapability(String enabledCapability) {
        _enabledCapability = enabledCapability;
      }

	/**
	 * @return the resourceHandlerId
	 */
	public Id getResourceHandlerId() {
		return(_resourceHandlerId);
	}

	/**
	 * @param resourceHandlerId the resourceHandlerId to set
	 */
	public void setResourceHandlerId(Id resourceHandlerId) {
		_resourceHandlerId = resourceHandlerId;
	}


	@NotNull(message = "LTIMessage.messageType - is null")
	public String getMessageType() {
		return(_messageType);
	}

	public void setMessageType(String messageType) {
		_messageType = messageType;
	}

	@NotNull(message = "LTIMessage.path - is null")
	public String getPath() {
		return(_path);
	}

	public void setPath(String path) {
		_path = path;
	}

	public List<LTIMessageParameter> getMessageParameters() {
		return(_messageParameters);
	}
}
