/*
 * Checked exception with a message; Structure catches it to skip an item whose constructor throws
 * it.
 */
package com.samsung.overmob.mygalaxy.data.structure;

public class UnavailableContentException extends Exception {

    public UnavailableContentException(String message) {
        super(message);
    }


}
