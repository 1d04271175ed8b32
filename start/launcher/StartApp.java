/*
 * Runs the app from its launcher entry under Robolectric and prints what its screens show, twice
 * in a row. start() sends the app's stderr to a log file. For each launch it calls launch(), which
 * runs the splash activity until it finishes and then builds MainActivity from the intent the
 * splash started. It then prints the recent tab through printRecent, clicks the subjects item and
 * prints the grid through printTiles. Both print methods read views by layout ID through text(),
 * so they depend on those IDs existing with TextViews behind them.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.BelnoVia.belnovia.MainActivity;
import com.BelnoVia.belnovia.R;

import newssites.NewsSites;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (mvn -Pstart test), with Robolectric as its host and stubs/ standing in for the
 * news sites: starts the launcher activity as the launcher does, lets the splash screen load the
 * feeds on its own threads, follows it to MainActivity and prints what the user sees there. The
 * user then opens the app a second time, as the new-article counts of the tiles need the grid that
 * the first visit of "My subjects" creates.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        NewsSites.start();
        // Only stderr goes to the log, so System.out carries just the printed screens. The stream
        // autoflushes, so the log is complete even if the run stops early.
        File log = new File("target/start-app.log");
        System.setErr(new PrintStream(new FileOutputStream(log), true));
        System.out.println("(the app's own log, with the sources that cannot be reached here: " + log + ")");
        for (int launch = 1; launch <= 2; launch++) {
            System.out.println("\n===== Start " + launch + ": the user taps the app's icon =====");
            MainActivity main = launch();
            printRecent(main);
            // Idling the looper after the click runs any work it posted before printTiles reads
            // the grid.
            main.findViewById(R.id.navigation_subjects).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            printTiles(main);
        }
    }

    public static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launch intent from the manifest instead of naming a class, so the activity
        // started is whichever one the launcher would open.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> splashClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(splashClass, launcher).setup().get();
        // Waits up to 60 seconds for the splash to finish, idling the main looper every 20 ms so
        // results posted by its loading threads are handled. After the timeout the code goes on
        // regardless.
        long end = System.currentTimeMillis() + 60_000;
        while (!splash.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The splash's last status text is printed even when the loop ended on the timeout.
        System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.textViewChargementActuel)).getText());
        // Robolectric records started activities without launching them, so the next activity is
        // built here from the recorded intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void printRecent(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerView_recent);
        RecyclerView.Adapter adapter = list.getAdapter();
        System.out.println("Recent tab, " + adapter.getItemCount() + " articles:");
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is created and bound straight through the adapter, so every item is
            // printed, not only those that would fit on screen.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            // A visible separator in a row is printed as a line with the dernierchargement string
            // above that row.
            if (row.itemView.findViewById(R.id.new_articles_separator).getVisibility() == View.VISIBLE) {
                System.out.println("   ---- " + main.getString(R.string.dernierchargement) + " ----");
            }
            // Titles are padded to 58 columns and sources to 14. Longer texts are not cut, so the
            // columns of that row shift.
            System.out.printf("%3d. %-58s %-14s %s%n", i + 1, text(row.itemView, R.id.textView_title),
                    text(row.itemView, R.id.textView_Source_RssFeedItem), text(row.itemView, R.id.textView_Date));
        }
    }

    private static void printTiles(MainActivity main) {
        ViewGroup grid = main.findViewById(R.id.gridLayout_Subjects);
        System.out.println("My subjects tab, tiles (new articles):");
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            // Children without a title view are skipped, so only subject tiles are printed.
            if (tile.findViewById(R.id.textViewTitreSujet) != null) {
                System.out.printf("     %-14s %s%n", text(tile, R.id.textViewTitreSujet), text(tile, R.id.textViewNouveauxArticleSujet).trim());
            }
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
