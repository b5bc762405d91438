/* Stand-in for the face engine's native library libmpmovie: empty, so that ThemeEditActivity's
 * System.loadLibrary("mpmovie") succeeds here. The engine's work is done in Java by
 * stubs/com/velvavan/mpmovie/MpMovieIf.java. */
