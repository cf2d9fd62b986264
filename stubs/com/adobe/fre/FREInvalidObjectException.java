/* Stand-in for the Adobe AIR runtime's Java API, which loads these extensions on a device; no registry serves it. Only the members the extensions call. */
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
}
