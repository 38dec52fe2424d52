package blackboard.platform.user;

import blackboard.data.user.User;

import java.util.List;

/**
 * Extension (blackboard.platform.myPlacesManager) that lists a user's places of one type.
 */
public interface MyPlacesManager
{
  /**
   * The kinds of places a manager lists.
   */
  public enum Type
  {
    OUTCOMES
  }

  public Type getMyPlaceType();

  public List<MyPlace> getMyPlaces(User user);
}
