/*
 * Hands out CalendarManager objects; each getInstance call creates a new CalendarManagerImpl with
 * no transaction wrapper and no shared instance.
 */
package blackboard.platform.calendar.service;

import blackboard.platform.calendar.service.impl.CalendarManagerImpl;

/**
 * Factory class for CalendarManager
 *
 */
public final class CalendarManagerFactory {

    // disable constructor
    private CalendarManagerFactory(){
    }

    public static CalendarManager getInstance(){
        return (new CalendarManagerImpl());
    }
}
