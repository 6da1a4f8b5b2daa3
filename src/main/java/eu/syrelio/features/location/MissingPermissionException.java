/*
 * Unchecked exception that signals a location call was made without location permission being
 * granted.
 */
package eu.syrelio.features.location;

public final class MissingPermissionException extends IllegalStateException {

    public static final MissingPermissionException INSTANCE = new MissingPermissionException();

    private MissingPermissionException() {
        super("No permission for location set.");
    }
}
