// Stand-in for IAB Open Measurement's device volume calculator (OMID is shipped only inside ad SDKs):
// the current volume as a share of the maximum, from 0 to 1.
package unnamed;

public class VolumeCalculator {
    public float calculate(int currentVolume, int maxVolume) {
        if (maxVolume <= 0 || currentVolume <= 0) {
            return 0f;
        }
        return Math.min(1f, (float) currentVolume / maxVolume);
    }
}
