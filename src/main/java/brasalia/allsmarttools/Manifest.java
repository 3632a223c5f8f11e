/*
 * Exposes one permission name string as a constant under permission.
 */
package brasalia.allsmarttools;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "brasalia.allsmarttools.permission.C2D_MESSAGE";
    }
}
