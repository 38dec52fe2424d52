/*
 * Declares a package-private class with no fields, constructors or methods.
 */
package blackboard.persist.impl;

class SimpleJoinQueryClosure {

}
