/*
 * Callbacks for each stage of a rewarded ad: load, show, completion, close and click, with error
 * callbacks for load and show.
 */
package unnamed;

public interface RewardedAdListener {
  void onRewardedAdLoadSuccess(AdUnit ad);

  void onRewardedAdLoadFailure(AdUnit ad, AdError error);

  void onRewardedAdShowed(AdUnit ad);

  void onRewardedAdShowError(AdUnit ad, AdError error);

  void onRewardedAdCompleted(AdUnit ad);

  void onRewardedAdClosed(AdUnit ad);

  void onRewardedAdClick(AdUnit ad);
}
