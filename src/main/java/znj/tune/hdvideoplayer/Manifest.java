/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package znj.tune.hdvideoplayer;

public final class Manifest {

public static final class permission {
        public static final String C2D_MESSAGE = "znj.tune.hdvideoplayer.permission.C2D_MESSAGE";
    }
}
