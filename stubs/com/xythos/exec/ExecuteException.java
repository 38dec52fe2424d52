/*
 * Stand-in for outside code that cannot be had here: the file server's command failure.
 */
package com.xythos.exec;

public class ExecuteException extends Exception {
    public ExecuteException(Throwable cause) {
        super(cause);
    }
}
