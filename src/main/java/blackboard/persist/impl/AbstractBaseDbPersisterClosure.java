/*
 * Declares an empty package-private class with no members or behavior.
 */
package blackboard.persist.impl;

class AbstractBaseDbPersisterClosure
{
}
