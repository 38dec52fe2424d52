/*
 * Stand-in for outside code that cannot be had here: the file server's command runner.
 */
package com.xythos.exec;

import java.io.IOException;

public class Exec {
    private final String[] _command;

    Exec(String[] command) {
        _command = command;
    }

    /**
     * Starts the command; when wait is true, waits for it and returns its exit code.
     */
    public int run(boolean wait) throws ExecuteException {
        try {
            Process process = new ProcessBuilder(_command).inheritIO().start();
            return wait ? process.waitFor() : 0;
        } catch (IOException e) {
            throw new ExecuteException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ExecuteException(e);
        }
    }
}
