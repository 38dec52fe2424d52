/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package blackboard.persist.content.impl;

class ContentDbLoaderImplClosure {}
