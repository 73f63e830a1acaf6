/*
 * Plain holder pairing a host string with a port string, both kept as text.
 */
package app.ntp;

public class AddressPortPair {
    public String host;
    public String port;
    public AddressPortPair(String host, String port){
        this.host = host;
        this.port = port;
    }
}
