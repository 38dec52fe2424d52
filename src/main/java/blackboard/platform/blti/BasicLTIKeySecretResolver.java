package blackboard.platform.blti;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.blti.impl.BasicLTIKeySecretResolverImpl;

import java.net.URISyntaxException;
import java.util.List;

/**
 * This interface exposes methods to resolve consumer key/secret pair from
 * different entity Ids. This is an internal API and must not be exposed to external entities.
 * You can use it following way.
 * <p>
 * <code>
 *      BasicLTIKeySecretResolver resolver = BasicLTIKeySecretResolver.Factory.getInstance();
 *      String key = resolver.resolveByPlacementHandle("test", "key").getKey();
 * </code>
 */
public interface BasicLTIKeySecretResolver
{
    /**
     * Interface fields are implicitly static and final, so this factory cannot be replaced at
     * runtime. It is built when the interface is first initialized, which loads
     * BasicLTIKeySecretResolverImpl from the impl package at that moment. It is given the
     * implementation class rather than a ready-made instance, unlike
     * LTITemporaryCredentialsManager.Factory, which is handed an object.
     */
    public static IFactory<? extends BasicLTIKeySecretResolver> Factory = SingletonFactory.getFactory(BasicLTIKeySecretResolverImpl.class);

    /**
     * This function resolves consumer key and secret pair using course content
     * id.
     *
     * @param courseContentId Content id which is to be used for looking
     * consumer key and secret.
     * @param isGradeable Does it supports grading
     * @param consumerKey If static consumer key is specified, passed in for validation
     * @return resolved consumer key and secret pair.
     */
    ResolvedKeySecret resolveByCourseContentId(Id courseContentId, boolean isGradeable, String consumerKey) throws PersistenceException, URISyntaxException;

    /**
     * This function resolves consumer key and secret pairs using the passed in consumer key.
     * @param consumerKey Consumer key to look up.
     * @return List of resolved key/secret pairs for the given consumer key.
     */
    List<ResolvedKeySecret> resolveByConsumerKey(String consumerKey);
    
    /**
     * This function resolves consumer key and secret pair using placement handle.
     *
     * @param placementHandle Placement handle which is to be used for looking
     * consumer key and secret.
     * @param consumerKey If static consumer key is specified, passed in for validation
     * @return resolved consumer key and secret pair.
     */
    ResolvedKeySecret resolveByPlacementHandle(String placementHandle, String consumerKey) throws PersistenceException, URISyntaxException;

    /**
     * This function resolves consumer key and secret pair using placement id.
     *
     * @param placementId Placement Id which is to be used for looking
     * consumer key and secret.
     * @param consumerKey If static consumer key is specified, passed in for validation
     * @return resolved consumer key and secret pair.
     */
    ResolvedKeySecret resolveByPlacementId(Id placementId, String consumerKey) throws PersistenceException, URISyntaxException;
}
