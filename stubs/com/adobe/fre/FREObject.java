/* Stand-in for the Adobe AIR runtime's Java API, which loads these extensions on a device; no registry serves it. Only the members the extensions call. */
package com.adobe.fre;

public class FREObject {
    protected final Object value;

    protected FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (!(value instanceof Number)) {
            throw new FRETypeMismatchException();
        }
        return ((Number) value).intValue();
    }

    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (!(value instanceof String)) {
            throw new FRETypeMismatchException();
        }
        return (String) value;
    }

    /** The host's view of the value, for printing what a function returned. */
    public Object getValue() {
        return value;
    }
}
