package com.belnerel.moa.web;

import java.nio.charset.StandardCharsets;

/**
 * An attribute value of a page element as raw UTF-8 bytes; byt is null when the attribute is
 * absent.
 */
public class EString {

    public byte[] byt;

    /** The value as text, or null when the attribute is absent. */
    public String getString() {
        return byt == null ? null : new String(byt, StandardCharsets.UTF_8);
    }

}
