package blackboard.persist.user.observer;

/**
 * Contract for User DTOs that represent User business logic
 */
public interface ObserverUserType
{
}
