/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package blackboard.platform;

public interface SingletonService
{
}
