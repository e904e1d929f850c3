/*
 * Ranking fragment for currently airing anime. getListUrl points AnimeRankingFragment at
 * RankingSite's topanime page with type=airing, and getViewById memoizes findViewById lookups in
 * viewCache. onDestroyView empties the cache so views from a destroyed hierarchy are not handed
 * out once the view is recreated.
 */
package unnamed;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TopAiringFragment extends AnimeRankingFragment {

    public Map<Integer, View> viewCache = new LinkedHashMap();

    @Override // unnamed.AnimeRankingFragment
    public String getListUrl() {
        return RankingSite.INSTANCE.getBaseUrl() + "/topanime.php?type=airing";
    }

    @Override // unnamed.AnimeRankingFragment
    public void clearViews() {
        this.viewCache.clear();
    }

    @Override // unnamed.AnimeRankingFragment
    public View getViewById(int id) {
        View found;
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(id));
        // Misses are not cached. With no root view, or no view with that id, the result is null,
        // and the next call looks it up again.
        if (view == null) {
            View root = getView();
            if (root == null) {
                found = null;
            } else {
                found = root.findViewById(id);
            }
            if (found != null) {
                map.put(Integer.valueOf(id), found);
            }
            view = found;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }
}
