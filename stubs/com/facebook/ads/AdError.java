// Stand-in for the second ad network's load error.
package com.facebook.ads;

public class AdError {
}
