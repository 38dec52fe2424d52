/*
 * Declares the database loader for button styles. Single styles are found by id, by name and
 * shape, or by name, shape and type. Lists are found by type and shape, optionally narrowed by a
 * description filter, or all at once through loadButtonStyles or loadAll. Every query comes in a
 * form without a connection and a form that takes a Connection. Default.getInstance fetches the
 * implementation from the database persistence manager by TYPE.
 */
package blackboard.persist.course;

import blackboard.data.course.ButtonStyle;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface ButtonStyleDbLoader extends Loader
{
  public static final String TYPE = "ButtonStyleDbLoader";

  public ButtonStyle loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public ButtonStyle loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Both the single-style lookups and the list queries declare KeyNotFoundException, so callers
   * must handle it for either kind.
   */
  public ButtonStyle loadByNameAndShape(String strName, ButtonStyle.Shape eShape) throws KeyNotFoundException, PersistenceException;
  public ButtonStyle loadByNameAndShape(String strName, ButtonStyle.Shape eShape, Connection con) throws KeyNotFoundException, PersistenceException;
  public ButtonStyle loadByNameAndShapeAndType(String strName, ButtonStyle.Shape eShape, ButtonStyle.Type eType) throws KeyNotFoundException, PersistenceException;
  public ButtonStyle loadByNameAndShapeAndType(String strName, ButtonStyle.Shape eShape, ButtonStyle.Type eType, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<ButtonStyle> loadByTypeAndShape(ButtonStyle.Type eType, ButtonStyle.Shape eShape) throws KeyNotFoundException, PersistenceException;
  public List<ButtonStyle> loadByTypeAndShape(ButtonStyle.Type eType, ButtonStyle.Shape eShape, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<ButtonStyle> loadByTypeAndShapeAndDescriptionFilter(ButtonStyle.Type eType, ButtonStyle.Shape eShape, String descriptionFilter) throws KeyNotFoundException, PersistenceException;
  public List<ButtonStyle> loadByTypeAndShapeAndDescriptionFilter(ButtonStyle.Type eType, ButtonStyle.Shape eShape, String descriptionFilter, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<ButtonStyle> loadButtonStyles() throws KeyNotFoundException, PersistenceException;
  public List<ButtonStyle> loadButtonStyles(Connection con) throws KeyNotFoundException, PersistenceException;
  public List<ButtonStyle> loadAll() throws KeyNotFoundException, PersistenceException;
  public List<ButtonStyle> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static ButtonStyleDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws ClassCastException if the loader registered under TYPE does not implement
      // this interface.
      return (ButtonStyleDbLoader)pm.getLoader(TYPE);
    }
  }
}
