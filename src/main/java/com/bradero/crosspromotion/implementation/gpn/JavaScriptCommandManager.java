/*
 * Tracks JavaScript commands while they run. executeCommand registers a command and wraps the
 * caller's listener, so any finish, failure or cancel also unregisters it. An exception thrown by
 * execute is turned into a failure callback. Commands can be cancelled by id, by reference, or all
 * at once, which destroy does.
 */
package com.bradero.crosspromotion.implementation.gpn;

import com.bradero.crosspromotion.implementation.Destroyable;
import com.bradero.crosspromotion.implementation.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class JavaScriptCommandManager implements Destroyable {

    /**
     * Holds commands that have started and whose listener has not yet reported an outcome.
     */
    private List<JavaScriptCommand> commands = new ArrayList<JavaScriptCommand>();

    @Override
    public void destroy() {
        cancelAllCommands();
    }

    public void executeCommand(final JavaScriptCommand command, final JavaScriptCommandListener listener) {
        if(listener == null) {
            throw new NullPointerException("listener is null");
        }

        Log.d("Execute command: '%s' params: %s", command.getType(), command.getParams());
        commands.add(command);

        // The wrapper calls the caller's listener first, then detaches itself and drops the
        // command from the list.
        command.setListener(new JavaScriptCommandListener() {

            @Override
            public void onCommandFinish(JavaScriptCommand command) {
                listener.onCommandFinish(command);
                notifyCommandFinish(command);
            }

            @Override
            public void onCommandFail(JavaScriptCommand command, Throwable t) {
                listener.onCommandFail(command, t);
                notifyCommandFinish(command);
            }

            @Override
            public void onCommandCancel(JavaScriptCommand command) {
                listener.onCommandCancel(command);
                notifyCommandFinish(command);
            }
        });

        try {
            command.execute();
        }
        catch(Exception e) {
            Log.logException(e, "Error while executing command");
            command.setListener(null);
            listener.onCommandFail(command, e);
            notifyCommandFinish(command);
        }
    }

    /**
     * Cancels the first command whose id matches. It returns false when no id matches or that
     * command was already cancelled.
     */
    public boolean cancelCommand(String commandId) {
        for(JavaScriptCommand command : commands) {
            if(command.getId().equals(commandId)) {
                return cancelCommand(command);
            }
        }

        return false;
    }

    public boolean cancelCommand(JavaScriptCommand command) {
        if(!command.isCancelled()) {
            Log.d("Cancel command: '%s' params: %s", command.getType(), command.getParams());
            command.cancel();
            return true;
        }
        return false;
    }

    public void cancelAllCommands() {
        if(commands.size() > 0) {
            Log.d("Cancel all commands: %d", commands.size());
            
            // Iterates over a copy because cancelling may call back into the wrapper, which
            // removes the command from the list mid-loop.
            for(JavaScriptCommand command : new ArrayList<JavaScriptCommand>(commands)) {
                if(!command.isCancelled()) {
                    command.cancel();
                }
            }

            commands.clear();
        }
    }

    private void notifyCommandFinish(JavaScriptCommand command) {
        command.setListener(null);
        commands.remove(command);
    }

    public int getSize() {
        return commands.size();
    }

    public List<JavaScriptCommand> getCommands() {
        return commands;
    }
}
