/*
 * Exposes the custom attribute creation manager as a platform singleton service by delegating
 * every interface call to an inner manager built at init. serviceInit reads comma-separated
 * factory class names from configuration, instantiates them through the context class loader and
 * registers them on a new CustomAttributeCreationManagerImpl. If that fails and die-on-failure is
 * off, it logs the error and installs a dynamic proxy whose every call throws. serviceInit must
 * run before any delegated call, since _manager is unset until then.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.base.InitializationException;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition.ValueType;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.metadata.impl.EnumeratedAttributeDefinitionImpl;
import blackboard.persist.metadata.service.AttributeCreationHandlerFactory;
import blackboard.persist.metadata.service.AttributeDeletionHandlerFactory;
import blackboard.persist.metadata.service.CustomAttributeCreationManager;
import blackboard.persist.metadata.service.InvalidAttributeDefinitionException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.log.LogServiceFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.StringTokenizer;

public class CustomAttributeCreationManagerService implements CorePlatformService,
				SingletonService,
				CustomAttributeCreationManager

{

  /* (non-Javadoc)
   * @see blackboard.platform.CorePlatformService#serviceInit(blackboard.platform.config.ConfigurationService)
   */
  public void serviceInit(ConfigurationService config)
    throws InitializationException
  {
    // The default is "true", so initialization errors fail the service unless the property
    // explicitly turns this off.
    String dieOnFailureString = config.getBbProperty("blackboard.service.customattcreationmanager.param.die_on_failure", "true");

    // parseBoolean treats anything other than a case-insensitive "true" as false, so a value such
    // as "yes" turns die-on-failure off.
    _dieOnInitFailure = Boolean.parseBoolean(dieOnFailureString);
    try
    {
      _manager = initializeHandlers(config);
    }
    catch (InitializationException e)
    {
      // With die-on-failure on, the error propagates and _manager stays unset.
      if (_dieOnInitFailure)
        throw e;
      LogServiceFactory.getInstance().logError("Error initializing creation handlers", e);

      // Otherwise the service still starts, but every delegated call fails with the recorded
      // error, so the problem surfaces when the service is used rather than at startup.
      _manager = createNoopHandler(e);
    }
  }

  /**
   * Creates a stand-in manager, used when the die-on-failure property is set to false but
   * initialization failed. Every call on it throws an IllegalStateException carrying the
   * initialization error.
   * 
   * @param e the initialization error
   * @return the stand-in manager
   */
  private CustomAttributeCreationManager createNoopHandler(Exception e)
  {
    // The proxy implements only the interface returned by getServiceInterface, which is what lets
    // it be assigned to _manager. It is created with the thread's context class loader.
    return (CustomAttributeCreationManager)Proxy.newProxyInstance(
        Thread.currentThread().getContextClassLoader(),
        new Class[] { getServiceInterface() }, new ExceptionInvocationHandler(e));
  }

  /**
   * Builds the manager and registers the handler factories named in the configuration.
   * 
   * @param config the configuration to read the handler factory class names from
   * @return the initialized manager
   * @throws InitializationException if a handler factory cannot be loaded or instantiated
   */
  private CustomAttributeCreationManager initializeHandlers(ConfigurationService config)
    throws InitializationException
  {
    // A new impl is built on each init, so factories from an earlier init are not carried over.
    CustomAttributeCreationManagerImpl managerImpl = new CustomAttributeCreationManagerImpl();

    // The empty default means no create factories, which leaves every deploy with an empty handler
    // chain.
    String createHandlerString = config.getBbProperty("blackboard.service.customattcreationmanager.param.create_handlers", "");

    // StringTokenizer skips the empty gaps between consecutive commas, and trim drops spaces
    // around each name. For example, "a.B, c.D" yields two class names in that order, and that
    // order becomes the handler run order.
    StringTokenizer tokens = new StringTokenizer(createHandlerString, ",");
    while (tokens.hasMoreTokens())
    {
      String handlerFactoryClass = tokens.nextToken().trim();
      try
      {
        Class factoryClass = Thread.currentThread().getContextClassLoader().loadClass(handlerFactoryClass);
        // newInstance needs an accessible no-arg constructor. A class that loads but does not
        // implement the factory interface fails at the cast, and that failure is caught below like
        // any load error.
        AttributeCreationHandlerFactory factory = (AttributeCreationHandlerFactory)factoryClass.newInstance();

        managerImpl.registerCreateHandlerFactory(factory);
      }
      catch (Exception e)
      {
        // The first bad entry aborts init, and any factories already registered are discarded
        // along with managerImpl.
        throw new InitializationException("Unable to initialize handler factory: " +
            handlerFactoryClass, e);
      }
    }

    // Deletion factories are read from their own property; each listed class must implement the
    // deletion factory interface or init fails.
    String deleteHandlerString = config.getBbProperty("blackboard.service.customattcreationmanager.param.delete_handlers", "");

    // The tokenizer is reused for the delete list, which is parsed with the same rules as the
    // create list.
    tokens = new StringTokenizer(deleteHandlerString, ",");
    while (tokens.hasMoreTokens())
    {
      String handlerFactoryClass = tokens.nextToken().trim();
      try
      {
        Class factoryClass = Thread.currentThread().getContextClassLoader().loadClass(handlerFactoryClass);
        AttributeDeletionHandlerFactory factory = (AttributeDeletionHandlerFactory)factoryClass.newInstance();

        managerImpl.registerDeleteHandlerFactory(factory);
      }
      catch (Exception e)
      {
        throw new InitializationException("Unable to initialize handler factory: " +
            handlerFactoryClass, e);
      }
    }
    // Returned only once both lists have loaded in full.
    return managerImpl;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.BbService#getServiceInterface()
   */
  public Class<?> getServiceInterface()
  {
    // This is also the one interface the failure proxy implements.
    return CustomAttributeCreationManager.class;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.BbService#serviceShutdown()
   */
  public void serviceShutdown()
  {
  }

  /* (non-Javadoc)
   * @see blackboard.platform.BbService#serviceStartup()
   */
  public void serviceStartup()
  {
  }

  /**
   * Null until serviceInit runs; every delegating method below dereferences it.
   */
  CustomAttributeCreationManager _manager;
  /**
   * Package-private and true by default; serviceInit overwrites it from configuration.
   */
  boolean _dieOnInitFailure = true;
  /**
   * These three keys match the string literals that serviceInit passes to getBbProperty.
   */
  public static final String CREATE_HANDLERS_PROPERTY_NAME = "blackboard.service.customattcreationmanager.param.create_handlers";
  public static final String DELETE_HANDLERS_PROPERTY_NAME = "blackboard.service.customattcreationmanager.param.delete_handlers";
  public static final String DIE_ON_FAILURE_PROPERTY_NAME = "blackboard.service.customattcreationmanager.param.die_on_failure";

  /**
   * Invocation handler for the failure proxy; it holds the init error so that every call can
   * report it.
   */
  private static class ExceptionInvocationHandler implements InvocationHandler
  {

    public ExceptionInvocationHandler(Exception e)
    {
      _rootError = e;
    }

    /* (non-Javadoc)
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
     */
    public Object invoke(Object proxy, Method method, Object[] args)
      throws Throwable
    {
      // Every method on the proxy lands here and throws, including toString, equals and hashCode.
      // The exception text carries the init error's message and the error itself is attached as
      // the cause.
      throw new IllegalStateException(
          "Initialization of CustomAttributeCreationManager failed, service is unavailable: " +
              _rootError.getMessage(),
          _rootError);
    }

    private Exception _rootError;

  }

  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.CustomAttributeCreationManager#createCustomDefinition(java.lang.String, java.lang.String, blackboard.persist.DataType, blackboard.persist.metadata.PropertyAttributeDefinition.ValueType, java.lang.String, boolean, boolean, boolean)
   */
  public BasePropertyDefinition createCustomDefinition(String name, String label, DataType entityDataType, ValueType valueType, String description, boolean isExternal, boolean isSecure, boolean isAvailable) throws IllegalArgumentException, PersistenceException, InvalidAttributeDefinitionException
  {
    // Each delegating method passes its arguments unchanged to _manager, which is either the
    // configured impl or the failure proxy.
    return _manager.createCustomDefinition(name, label, entityDataType, valueType, description, isExternal, isSecure, isAvailable);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.CustomAttributeCreationManager#createCustomDefinitionWritable(java.lang.String, java.lang.String, blackboard.persist.DataType, blackboard.persist.metadata.PropertyAttributeDefinition.ValueType, java.lang.String, boolean, boolean, boolean)
   */
  public BasePropertyDefinition createCustomDefinitionWritable(String name, String label, DataType entityDataType, ValueType valueType, String description, boolean isExternal, boolean isSecure, boolean isAvailable) throws IllegalArgumentException, PersistenceException, InvalidAttributeDefinitionException
  {
    return _manager.createCustomDefinitionWritable(name, label, entityDataType, valueType, description, isExternal, isSecure, isAvailable);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.CustomAttributeCreationManager#createEnumeratedDefinition(java.lang.String, java.lang.String, blackboard.persist.DataType, blackboard.persist.metadata.PropertyAttributeDefinition.ValueType, java.lang.String, boolean, boolean, boolean)
   */
  public EnumeratedAttributeDefinitionImpl createEnumeratedDefinition(String name, String label, DataType entityDataType, ValueType valueType, String description, boolean isExternal, boolean isSecure, boolean isAvailable) throws IllegalArgumentException, PersistenceException
  {
    return _manager.createEnumeratedDefinition(name, label, entityDataType, valueType, description,isExternal, isSecure, isAvailable);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.CustomAttributeCreationManager#createEnumeratedDefinitionWritable(java.lang.String, java.lang.String, blackboard.persist.DataType, blackboard.persist.metadata.PropertyAttributeDefinition.ValueType, java.lang.String, boolean, boolean, boolean)
   */
  public EnumeratedAttributeDefinitionImpl createEnumeratedDefinitionWritable(String name, String label, DataType entityDataType, ValueType valueType, String description, boolean isExternal, boolean isSecure, boolean isAvailable) throws IllegalArgumentException, PersistenceException
  {
    return _manager.createEnumeratedDefinitionWritable(name, label, entityDataType, valueType, description, isExternal, isSecure, isAvailable);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.CustomAttributeCreationManager#deleteAttributeDefinition(blackboard.persist.metadata.AttributeDefinition)
   */
  public void deleteAttributeDefinition(AttributeDefinition definition)
  {
    // Deletion failures arrive from the impl already logged and wrapped in a RuntimeException.
    _manager.deleteAttributeDefinition(definition);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.CustomAttributeCreationManager#deployAttributeDefinition(blackboard.persist.metadata.AttributeDefinition)
   */
  public void deployAttributeDefinition(AttributeDefinition definition
      ) throws InvalidAttributeDefinitionException
  {
    // The impl runs its name check before building the handler chain, so an invalid name fails
    // before any handler runs.
    _manager.deployAttributeDefinition(definition);
  }

}
