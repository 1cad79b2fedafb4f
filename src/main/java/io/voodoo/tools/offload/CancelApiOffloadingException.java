package io.voodoo.tools.offload;

/**
 * Thrown while an offloaded call is prepared when it must not be sent; its message is written at
 * the item's output path.
 */
public class CancelApiOffloadingException extends Exception {
    public CancelApiOffloadingException(String message) {
        super(message);
    }
}
