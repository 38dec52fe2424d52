/*
 * Declares lookups of AttemptFile records: one by its own Id, or Lists by attempt Id, by attempt
 * Id and FileType, by attempt Id, FileType and file name, and by outcome definition Id. Most
 * lookups come in four overloads, which add a JDBC Connection, a boolean bHeavy flag, or both. The
 * outcome definition lookup has only the Connection form. A nested Default holder fetches the
 * implementation registered under TYPE.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.data.gradebook.impl.AttemptFile.FileType;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface AttemptFileDbLoader extends Loader
{
  public static final String TYPE = "AttemptFileDbLoader";

  public static final class Default
  {
    /**
     * Takes the database persistence manager from the PersistenceServiceFactory singleton and
     * casts the loader registered under TYPE to this interface; a registered object of another
     * type fails the cast.
     */
    public static AttemptFileDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (AttemptFileDbLoader) pm.getLoader(TYPE);
    }
  }

  public AttemptFile loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public AttemptFile loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The bHeavy overloads let the caller set a flag that the shorter forms do not expose; what the
   * flag does is decided by the implementation.
   */
  public AttemptFile loadById(Id id, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  public AttemptFile loadById(Id id, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptId(Id id) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptId(Id id, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptId(Id id, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptIdAndFileType(Id id, FileType fileType) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptIdAndFileType(Id id, FileType fileType, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptIdAndFileType(Id id, FileType fileType, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptIdAndFileType(Id id, FileType fileType, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  /**
   * This is the only overload of the lookup, so a caller must supply a Connection; it is also the
   * one lookup here with no bHeavy form.
   */
  public List<AttemptFile> loadByOutcomeDefinitionId(Id outcomeDefinitionId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Filters by file name as well as by attempt Id and FileType and still returns a List, so the
   * result type allows more than one match.
   */
  public List<AttemptFile> loadByAttemptIdFileTypeAndFileName(Id id, FileType fileType, String fileName) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptIdFileTypeAndFileName(Id id, FileType fileType, String fileName, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptIdFileTypeAndFileName(Id id, FileType fileType, String fileName, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptIdFileTypeAndFileName(Id id, FileType fileType, String fileName, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
}
