/*
 * Stand-in for outside code that cannot be had here: the file server's command runner factory.
 */
package com.xythos.exec;

public class ExecFactory {
    private static final ExecFactory INSTANCE = new ExecFactory();

    public static ExecFactory getInstance() {
        return INSTANCE;
    }

    public Exec getExec(String[] command) {
        return new Exec(command);
    }
}
