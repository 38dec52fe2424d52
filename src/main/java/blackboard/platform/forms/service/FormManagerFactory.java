/*
 * Each getInstance call builds a new FormManagerImpl; no instance is cached.
 */
package blackboard.platform.forms.service;

import blackboard.platform.forms.service.impl.FormManagerImpl;

public class FormManagerFactory {

    public static FormManager getInstance() {
        return new FormManagerImpl();
    }
}
