/*
 * Declares the loader that builds a single Task from XML, given a parsed DOM Element or a raw
 * InputStream. Unlike the progress XML loader, it has no list variant.
 */
package blackboard.persist.task;

import blackboard.data.task.Task;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;

import org.w3c.dom.Element;

public interface TaskXmlLoader extends Loader {
    public static final String TYPE = "TaskXmlLoader";

    public Task load(Element element) throws IllegalArgumentException, PersistenceException;

    public Task load(InputStream stream) throws IllegalArgumentException, PersistenceException;
}
