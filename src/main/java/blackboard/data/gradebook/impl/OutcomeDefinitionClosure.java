/*
 * Declares a package-private class that has no fields or methods.
 */
package blackboard.data.gradebook.impl;

class OutcomeDefinitionClosure
{

}
