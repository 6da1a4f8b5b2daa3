package eu.syrelio.common.base;

/**
 * The answer to a runtime permission request: whether it was granted and whether the system asks
 * for a rationale before the next request.
 */
public class PermissionResult {

    private final boolean granted;
    private final boolean shouldShowRationale;

    public PermissionResult(boolean granted, boolean shouldShowRationale) {
        this.granted = granted;
        this.shouldShowRationale = shouldShowRationale;
    }

    public boolean isGranted() {
        return granted;
    }

    public boolean getShouldShowRationale() {
        return shouldShowRationale;
    }

    /**
     * True when the permission was denied and the user should see why it is needed before it is
     * asked for again.
     */
    public boolean needsRationale() {
        return !granted && shouldShowRationale;
    }
}
