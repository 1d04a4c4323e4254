/*
 * Immutable pair of a numeric IP entry ID and its address string, looked up by ID from the server
 * list.
 */
package com.zalvidor.shentu.model;

public class ServerIP {
    private int id;
    // 形如 "ip:port;ip:port"
    private String ipPorts;

    public ServerIP(int id, String ipPorts) {
        this.id = id;
        this.ipPorts = ipPorts;
    }

    public int getId() {
        return id;
    }

    public String getIpPorts() {
        return ipPorts;
    }
}
