// Stand-in for the ad service's banner size.
package unnamed;

public class AdSize2 {
    public static final AdSize2 BANNER = new AdSize2();
}
