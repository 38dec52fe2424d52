/*
 * Each getInstance call builds a new FieldManagerImpl; no instance is cached.
 */
package blackboard.platform.forms.service;

import blackboard.platform.forms.service.impl.FieldManagerImpl;

public class FieldManagerFactory {

    public static FieldManager getInstance() {
        return new FieldManagerImpl();
    }
}
