package com.vivo.connbase.wifi.p2p.group;

import android.net.wifi.p2p.WifiP2pGroup;

/**
 * The settings of the P2P group to create or join, and the group and status once it stands.
 */
public class P2pGroupConfig {
    private String networkName;
    private String passphrase;
    private int frequency;
    private boolean groupOwner;
    private int status;
    private WifiP2pGroup group;

    public P2pGroupConfig setNetworkName(String networkName) {
        this.networkName = networkName;
        return this;
    }

    public P2pGroupConfig setPassphrase(String passphrase) {
        this.passphrase = passphrase;
        return this;
    }

    public P2pGroupConfig setFrequency(int frequency) {
        this.frequency = frequency;
        return this;
    }

    public P2pGroupConfig setGroupOwner(boolean groupOwner) {
        this.groupOwner = groupOwner;
        return this;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public int getFrequency() {
        return frequency;
    }

    public boolean isGroupOwner() {
        return groupOwner;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public WifiP2pGroup getGroup() {
        return group;
    }

    public void setGroup(WifiP2pGroup group) {
        this.group = group;
    }

    /**
     * The group for the framework's group extension, or null where the framework has none (the
     * caller then takes the WifiP2pConfig way).
     */
    public WifiP2pGroup buildGroup() {
        if (!P2pGroupHelper.isExtSupported() || networkName == null || passphrase == null) {
            return null;
        }
        WifiP2pGroup g = new WifiP2pGroup();
        g.setNetworkName(networkName);
        g.setPassphrase(passphrase);
        g.setFrequency(frequency);
        g.setIsGroupOwner(groupOwner);
        return g;
    }
}
