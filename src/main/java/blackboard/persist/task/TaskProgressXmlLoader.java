/*
 * Declares the loader that reads TaskProgress objects from XML, singly or as a list, from either a
 * parsed DOM Element or an InputStream. It has no Default accessor, unlike the database loaders,
 * so TYPE is the only lookup key it provides.
 */
package blackboard.persist.task;

import blackboard.data.task.TaskProgress;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

public interface TaskProgressXmlLoader extends Loader {
    public static final String TYPE = "TaskProgressXmlLoader";

    public TaskProgress load(Element element) throws IllegalArgumentException, PersistenceException;

    public TaskProgress load(InputStream stream) throws IllegalArgumentException, PersistenceException;

    public List<TaskProgress> loadList(Element element) throws IllegalArgumentException, PersistenceException;

    public List<TaskProgress> loadList(InputStream stream) throws IllegalArgumentException, PersistenceException;
}
