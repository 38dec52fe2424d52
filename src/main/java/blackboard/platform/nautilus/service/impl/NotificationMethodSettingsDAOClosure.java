/*
 * Declares an empty package-private class with no members.
 */
package blackboard.platform.nautilus.service.impl;

class NotificationMethodSettingsDAOClosure
{
}
