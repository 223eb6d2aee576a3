package com.jalvara.bhaskar;

/**
 * Contains strings used for values in the {@code AndroidManifest.xml} file
 */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.jalvara.bhaskar.permission.C2D_MESSAGE";
    }

}
