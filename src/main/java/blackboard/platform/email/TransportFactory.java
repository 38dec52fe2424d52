package blackboard.platform.email;

import blackboard.platform.log.LogServiceFactory;

import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * Pooled object factory for connected SMTP Transport objects.
 *
 */
class TransportFactory implements PooledObjectFactory<Transport>
{
  /** JavaMail session related to the transports */
  private Session _session;
  
  /**
   * Create a factory of transport objects.  The factory is based on the transport 
   * configuration found in a JavaMail session.
   * 
   * @param session particular JavaMail session.
   */
  public TransportFactory(Session session)
  {
    _session = session;
  }
  
  /* (non-Javadoc)
   * @see org.apache.commons.pool2.PooledObjectFactory#makeObject()
   */
  public PooledObject<Transport> makeObject() throws Exception
  {
    Transport transport = null;
    try
    {
      // Any unknown "smtp" provider is logged and rethrown unchecked, so callers that borrow from
      // the pool get a RuntimeException carrying the cause.
      transport = _session.getTransport("smtp");
    }
    catch (NoSuchProviderException se)
    {
        LogServiceFactory.getInstance().logError("Error initializing e-mail server connection ", se);
        throw new RuntimeException("Error initializing e-mail server connection ", se);
    }
	try
	{
      // Transports enter the pool already connected; validateObject relies on this by checking
      // only isConnected.
      transport.connect();
	}
    catch (MessagingException me)
    {
        LogServiceFactory.getInstance().logError("Error initializing e-mail server connection ", me);
        throw new RuntimeException("Error initializing e-mail server connection ", me);
    }
    return ((PooledObject<Transport>) new DefaultPooledObject(transport));
  }
  
  /* (non-Javadoc)
   * @see org.apache.commons.pool2.PooledObjectFactory#destroyObject(org.apache.commons.pool2.PooledObject)
   */
  public void destroyObject(PooledObject<Transport> p) throws Exception
  {
    PooledObject<Transport> pooledTransport = p;
    Transport t = pooledTransport.getObject();
    // Closing happens only here, because activate and passivate do nothing; a destroyed transport
    // drops its server connection.
    t.close();
  }
  
  /* (non-Javadoc)
   * @see org.apache.commons.pool2.PooledObjectFactory#validateObject(org.apache.commons.pool2.PooledObject)
   */
  public boolean validateObject(PooledObject<Transport> p)
  {
    PooledObject<Transport> pooledTransport = p;
    Transport t = pooledTransport.getObject();
    // A transport whose server connection dropped fails validation, so the pool discards it
    // instead of handing out a dead connection.
    return t.isConnected();
  }
  
  /* (non-Javadoc)
   * @see org.apache.commons.pool2.PooledObjectFactory#activateObject(org.apache.commons.pool2.PooledObject)
   */
  public void activateObject(PooledObject<Transport> p) throws Exception
  {
    // Do nothing
  }
  
  /* (non-Javadoc)
   * @see org.apache.commons.pool2.PooledObjectFactory#passivateObject(org.apache.commons.pool2.PooledObject)
   */
  public void passivateObject(PooledObject<Transport> p) throws Exception
  {
    // Do nothing
  }
}
