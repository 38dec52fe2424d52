package blackboard.db.impl;

/**
 * Holds no members and is used by nothing in this package.
 */
class ConnectionMonitorPoolClosure
{
}
