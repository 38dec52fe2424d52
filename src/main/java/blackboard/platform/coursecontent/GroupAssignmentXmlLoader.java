/*
 * Declares a Loader that reads a list of GroupAssignment records from an input stream; TYPE holds
 * its identifying name.
 */
package blackboard.platform.coursecontent;

import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

/**
 * Loader interface for GroupAssignment data.
 */ 
public interface GroupAssignmentXmlLoader extends Loader
{
  public static final String TYPE = "GroupAssignmentXmlLoader";

  public List<GroupAssignment> loadList(InputStream in) throws PersistenceException;
}
