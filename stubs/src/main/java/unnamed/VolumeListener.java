// Stand-in for IAB Open Measurement's device volume listener (OMID is shipped only inside ad SDKs).
package unnamed;

public interface VolumeListener {
    void onVolumeChanged(float volume);
}
