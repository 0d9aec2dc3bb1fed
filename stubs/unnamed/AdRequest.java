// Stand-in for the ad service's ad request and its builder; it carries nothing.
package unnamed;

public class AdRequest {
    public static final String EMULATOR_DEVICE_ID = "EMULATOR";

    public static class AdRequestBuilder {
        public AdRequestBuilder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
