package com.vivo.connbase.wifi.p2p;

/**
 * The Wi-Fi P2P link: opens the P2P channel, creates a group as owner or joins one as client.
 */
public interface WifiP2pServer {
    void open();

    void close();

    boolean isAvailable();

    void createGroupForClient(int hostFrequency, int clientFrequency, String clientAddr);

    void connectToGroupOwner(String groupName, String password, String targetAddress, int frequency);

    void cancelConnect();

    int getCurrentFrequency();

    void addObserver(P2pObserver observer);

    void removeObserver(P2pObserver observer);
}
