/*
 * Resolves a device model string to a manufacturer name through the shared DeviceModelTable.
 */
package app.useragent;

import app.lookup.DeviceModelTable;

public class ManufacturerLookup {
    public String lookup(String s) {
        return DeviceModelTable.getInstance().manufacturerOf(s);
    }

    public void handle(UserAgentParser parser) {

    }
}
