// Stand-in for the second ad network's ad type.
package com.facebook.ads;

public interface Ad {
}
