/*
 * Walks through the app's real screens in order. Each step clicks a view, then polls Screens.await
 * until the next screen's data and images are in place, then prints that screen and draws it to a
 * PNG. Screens holds the flow together: network sets the reported connection, launch starts an
 * activity, and open passes what Screens.started gives for the previous activity to launch.
 */
package xyz.valroto.animefree;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;
import unnamed.RowAdapter;
import xyz.valroto.animefree.model.Anime;
import xyz.valroto.animefree.view.AnimePlayer;
import xyz.valroto.animefree.view.DetailAnimeActivity;
import xyz.valroto.animefree.view.Screens;
import xyz.valroto.animefree.view.SearchActivity;

/**
 * The app's start, with Robolectric as its host and the stub server as the internet: launches the
 * launcher, shows the ranking, searches -Dkeyword, opens the first result's detail and plays its first
 * episode, printing what each screen shows and saving screenshots under target/screenshots.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartRunner {

    @Test
    public void start() throws Exception {
        // The stub server must run before any screen loads data, and its printed base url helps
        // match the output to its requests.
        System.out.println("stub server: " + StubServer.start());
        // The connection type is set before the first launch, so the screens see Wi-Fi from the
        // start.
        Screens.INSTANCE.network(ConnectivityManager.TYPE_WIFI);
        String keyword = System.getProperty("keyword", "naruto");

        SearchActivity search = Screens.INSTANCE.launch(SearchActivity.class, null);
        RecyclerView ranking = search.findViewById(R.id.ranking).findViewById(R.id.list);
        // The adapter may be set after launch, so it is awaited before the posters and the items
        // are read.
        Screens.INSTANCE.await(() -> ranking.getAdapter() != null);
        Screens.INSTANCE.await(() -> postersShown(ranking));
        print("Top airing", ranking);
        screenshot(search, "1-ranking");

        ((EditText) search.findViewById(R.id.input)).setText(keyword);
        search.findViewById(R.id.send).performClick();
        RecyclerView results = search.findViewById(R.id.list);
        TextView message = search.findViewById(R.id.message);
        // A search ends either with results or with the message shown, and waiting for either lets
        // a search with no match finish too.
        Screens.INSTANCE.await(() -> results.getAdapter().getItemCount() > 0 || message.getVisibility() == View.VISIBLE);
        Screens.INSTANCE.await(() -> postersShown(results));
        screenshot(search, "2-search");
        // Without results there is nothing to open, so the message is printed and the run stops
        // after the search screenshot.
        if (results.getAdapter().getItemCount() == 0) {
            System.out.println(message.getText());
            return;
        }
        print("Search \"" + keyword + "\"", results);

        // Clicking the first row starts the detail activity, which open then launches from what
        // the search screen started.
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        DetailAnimeActivity detail = open(search, DetailAnimeActivity.class);
        RecyclerView episodes = detail.findViewById(R.id.episodesView);
        TextView synopsis = detail.findViewById(R.id.detailExpand);
        // The episode list and the synopsis must both be filled, and the poster must show a
        // bitmap, before the detail is printed.
        Screens.INSTANCE.await(() -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() > 0
                && synopsis.length() > 0);
        Screens.INSTANCE.await(() -> shown(detail.findViewById(R.id.poster)));
        System.out.println("\n== Detail");
        for (int id : new int[] {R.id.titleAnime, R.id.yearInfo, R.id.episodeInfo, R.id.rateCount, R.id.categories, R.id.detailExpand}) {
            TextView view = detail.findViewById(id);
            if (view.getVisibility() == View.VISIBLE) System.out.println(view.getText());
        }
        System.out.println("episodes: " + episodes.getAdapter().getItemCount());
        screenshot(detail, "3-detail");

        detail.findViewById(R.id.play).performClick();
        AnimePlayer player = open(detail, AnimePlayer.class);
        VideoView video = player.findViewById(R.id.videoView);
        // The player counts as ready once the video view has a uri, and that uri is the link
        // printed below.
        Screens.INSTANCE.await(() -> video.getVideoUri() != null);
        System.out.println("\n== Player: " + player.getSupportActionBar().getTitle() + ", " + player.getSupportActionBar().getSubtitle());
        System.out.println("link handed to the player: " + video.getVideoUri()
                + " (quality " + ((TextView) player.findViewById(R.id.quality)).getText() + ")");
        screenshot(player, "4-player");
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        return Screens.INSTANCE.launch(type, Screens.INSTANCE.started(from));
    }

    /** Whether the list's posters show their images (the placeholder is no bitmap); images load in the background. */
    private static boolean postersShown(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!shown(list.getChildAt(i).findViewById(R.id.image))) return false;
        }
        return true;
    }

    private static boolean shown(ImageView image) {
        // A missing image view counts as shown, so rows without one don't hold up the wait. Only a
        // BitmapDrawable counts as a loaded image.
        return image == null || image.getDrawable() instanceof BitmapDrawable;
    }

    private static void print(String heading, RecyclerView list) {
        System.out.println("\n== " + heading);
        // Both lists read here hold Anime rows, so the adapter is cast to RowAdapter and each item
        // to Anime.
        for (Object item : ((RowAdapter<?>) list.getAdapter()).getItems()) {
            Anime anime = (Anime) item;
            System.out.println("- " + anime.getTitle() + "  " + anime.getType() + " " + anime.getYear() + " " + anime.getRating());
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 822 × 1462 pixels is the configured 411dp × 731dp at xhdpi's 2× density.
        int width = 822, height = 1462;
        // Measuring and laying out with EXACTLY specs gives the decor view that size before
        // drawing, whatever layout it had before.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        // mkdirs creates the folder on the first run, and try-with-resources closes the stream.
        // PNG is lossless, so the quality of 100 has no effect.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
