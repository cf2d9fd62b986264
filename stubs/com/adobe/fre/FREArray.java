/* Stand-in for the Adobe AIR runtime's Java API, which loads these extensions on a device; no registry serves it. Only the members the extensions call. */
package com.adobe.fre;

public class FREArray extends FREObject {
    private final FREObject[] items;

    public FREArray(FREObject... items) {
        super(items);
        this.items = items;
    }

    public FREObject getObjectAt(long index) throws FREInvalidObjectException, FREWrongThreadException {
        if (index < 0 || index >= items.length) {
            throw new FREInvalidObjectException();
        }
        return items[(int) index];
    }
}
