/*
 * Unchecked exception that carries nothing but a message string.
 */
package com.gartano.downloader.exceptions;

public class MessageException extends RuntimeException {

    public MessageException(String message) {
        super(message);
    }
}
