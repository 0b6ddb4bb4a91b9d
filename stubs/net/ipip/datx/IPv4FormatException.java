// Stand-in for net.ipip.datx.IPv4FormatException of the ipip.net reader (served by no registry).
package net.ipip.datx;

/**
 * Stand-in for the ipip.net reader's exception (net.ipip.datx is served by no registry):
 * thrown when a text is not a dotted IPv4 address.
 */
public class IPv4FormatException extends Exception {

    public IPv4FormatException(String ip) {
        super("invalid IPv4 address: " + ip);
    }
}
