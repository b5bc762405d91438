package com.ralnoro.imlz_ishow;

public final class Manifest {
    /**
     * Defined in this package so the string can be referenced as Manifest.permission.FLASHLIGHT.
     */
    public final static class permission {
        /**
         * Allows an application to control the flashlight
         * <p/>
         * Protection level: normal
         */
        public final static String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }

}
