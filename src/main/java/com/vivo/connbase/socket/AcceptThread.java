/*
 * Runs a loop that accepts connections on the given server socket and hands each accepted socket
 * to the listener. The loop ends when the stopped flag is set or when accept throws an
 * IOException, which is only logged. setStopped is read only between accepts, so it takes effect
 * after a blocked accept returns.
 */
package com.vivo.connbase.socket;

import app.obvezo.ConnLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class AcceptThread extends Thread {
    private static final String TAG = "AcceptThread";
    private ServerSocket serverSocket;
    private AcceptListener listener;
    private volatile boolean stopped = false;

    public interface AcceptListener {
        void onSocketAccepted(Socket socket);
    }

    public AcceptThread(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    public void setListener(AcceptListener listener) {
        this.listener = listener;
    }

    public void setStopped(boolean stop) {
        this.stopped = stop;
    }


    @Override
    public void run() {
        try {
            while (!stopped) {
                if (listener != null) {
                    Socket clientSocket = serverSocket.accept();
                    ConnLog.info(TAG, "Server: connection done");
                    listener.onSocketAccepted(clientSocket);
                }
            }
        } catch (IOException ioException) {
            ConnLog.error(TAG, "AcceptThread run:" + ioException.toString());
        }
    }
}
