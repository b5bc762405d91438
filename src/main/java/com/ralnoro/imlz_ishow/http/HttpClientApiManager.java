/*
 * Declares a public class with no members, so it holds no state and has no behavior.
 */
package com.ralnoro.imlz_ishow.http;

public class HttpClientApiManager {
}
