// Stand-in for the ad service's ad listener: told whether an ad loaded or failed.
package unnamed;

public interface AdListener {
    void onLoaded();

    void onFailed(int errorCode);
}
