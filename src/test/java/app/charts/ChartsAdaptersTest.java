/*
 * Drives the two online-list adapters inside a Robolectric activity and checks what their rows
 * show. show hosts an adapter in a RecyclerView that becomes the activity's content. settle lets
 * queued work run and lays the view tree out, so view holders exist before the tests look them up.
 * The ChartSectionAdapter tests reach through each section row into its nested section_list to
 * read play marks and click titles. The SortOptionAdapter test reads the sort label and the shared
 * preferences behind it.
 */
package app.charts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.music.base.net.entity.ChartSection;
import com.fenvaro.music.base.net.entity.MusicItem;
import com.fenvaro.music.base.net.entity.SectionType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kx.music.equalizer.player.pro.R;
import model.Song;
import playback.PlayStateHolder;
import testing.App;
import testing.Looping;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The online lists' adapters: the playing song's mark and the sort row. */
@RunWith(RobolectricTestRunner.class)
public class ChartsAdaptersTest {
    @After
    public void tearDown() {
        // PlayStateHolder is static, so a song left playing here would mark rows in later tests.
        PlayStateHolder.update(null, false);
    }

    private static MusicItem.Detail detail(String json) {
        // Building items from JSON lets each test give only the fields the adapter reads, such as
        // serverDataId, subType and subItems.
        return new Gson().fromJson(json, MusicItem.Detail.class);
    }

    private static RecyclerView show(RecyclerView.Adapter<?> adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Without this settle, findViewHolderForAdapterPosition finds no bound rows and the
        // lookups in the tests fail on null.
        settle(list);
        return list;
    }

    private static void settle(RecyclerView list) {
        // Three rounds, because a submitted list and the nested lists inside its rows may each
        // need a pass of queued work and a layout before all their holders are bound.
        for (int i = 0; i < 3; i++) {
            Looping.idleFor(50);
            App.layout(list.getRootView());
        }
    }

    // The views of one row of a row's inner list.
    private static View row(RecyclerView list, int section, int position) {
        // A section row holds its own RecyclerView under section_list, and position indexes that
        // inner list, so row(list, 1, 0) is the first chart page of the second section.
        RecyclerView inner = list.findViewHolderForAdapterPosition(section).itemView.findViewById(R.id.section_list);
        return inner.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The visible marks are joined, so the result is "", "spinner", "bars" or "spinnerbars", and
     * an empty string means the row shows no play state.
     */
    private static String marks(View row) {
        return (row.findViewById(R.id.progress).getVisibility() == View.VISIBLE ? "spinner" : "")
                + (row.findViewById(R.id.effect_view).getVisibility() == View.VISIBLE ? "bars" : "");
    }

    /**
     * The playing Song sets only songId "s2". The rows that light up are the ones whose
     * serverDataId is "s2" (id "2"): the second recommended item and the second song on the chart
     * page.
     */
    @Test
    public void theHomeRowsMarkThePlayingSongFromThePlayState() {
        ChartSectionAdapter adapter = new ChartSectionAdapter((a, b) -> Unit.INSTANCE,
                (a, b, c) -> Unit.INSTANCE, (a, b) -> Unit.INSTANCE, null);
        RecyclerView list = show(adapter);
        String songs = "{\"id\":\"1\",\"title\":\"One\",\"serverDataId\":\"s1\"},"
                + "{\"id\":\"2\",\"title\":\"Two\",\"serverDataId\":\"s2\"},"
                + "{\"id\":\"3\",\"title\":\"Three\",\"serverDataId\":\"s3\"}";
        adapter.submitList(Arrays.asList(
                new ChartSection(SectionType.RECOMMENDED, "Recommended", Arrays.asList(detail("{\"id\":\"1\",\"serverDataId\":\"s1\"}"), detail("{\"id\":\"2\",\"serverDataId\":\"s2\"}"))),
                new ChartSection(SectionType.RANKINGS, "Charts", Arrays.asList(detail("{\"id\":\"9\",\"title\":\"Trending\",\"subType\":\"TRENDING\",\"subItems\":[" + songs + "]}")))));
        settle(list);

        Song playing = new Song();
        playing.setSongId("s2");
        PlayStateHolder.update(playing, true);
        // The test hands each new status to the adapter; the adapter is not expected to pick up
        // PlayStateHolder changes on its own.
        adapter.setPlayState(PlayStateHolder.status.getValue());
        settle(list);
        assertEquals("", marks(row(list, 0, 0)));
        assertEquals("bars", marks(row(list, 0, 1)));
        View page = row(list, 1, 0);
        assertEquals("", marks(page.findViewById(R.id.rank_item1)));
        assertEquals("bars", marks(page.findViewById(R.id.rank_item2)));

        // While the song loads it shows the spinner; paused, no mark.
        PlayStateHolder.status.setValue(new PlayStateHolder.PlaybackStatus.Loading());
        // Loading is built without a song, yet the s2 rows are expected to show the spinner, so
        // the mark stays on the song set before.
        adapter.setPlayState(PlayStateHolder.status.getValue());
        settle(list);
        assertEquals("spinner", marks(row(list, 0, 1)));
        assertEquals("spinner", marks(page.findViewById(R.id.rank_item2)));
        PlayStateHolder.update(playing, false);
        adapter.setPlayState(PlayStateHolder.status.getValue());
        settle(list);
        assertEquals("", marks(row(list, 0, 1)));
        assertEquals("", marks(page.findViewById(R.id.rank_item2)));
    }

    /**
     * The second section's title is clicked first and the chart page title second, so the order of
     * the collected titles shows which click fired the callback.
     */
    @Test
    public void aSectionTitleOpensItsSectionWithItsFirstItemAndAChartPageTitleItsChart() {
        List<String> opened = new ArrayList<>();
        // Only the third callback records anything; the others just return Unit.
        ChartSectionAdapter adapter = new ChartSectionAdapter((a, b) -> Unit.INSTANCE, (a, b, c) -> Unit.INSTANCE, (item, type) -> {
            opened.add(((MusicItem.Detail) item).getTitle());
            return Unit.INSTANCE;
        }, null);
        RecyclerView list = show(adapter);
        adapter.submitList(Arrays.asList(
                new ChartSection(SectionType.RANKINGS, "Charts", Arrays.asList(detail("{\"id\":\"9\",\"title\":\"Trending\",\"subType\":\"TRENDING\",\"subItems\":[{\"id\":\"1\",\"title\":\"One\"},{\"id\":\"2\"},{\"id\":\"3\"}]}"))),
                new ChartSection(SectionType.RECOMMENDED, "Recommended", Arrays.asList(detail("{\"id\":\"2\",\"title\":\"First\"}")))));
        settle(list);

        // The Recommended section's title reports its first item, titled "First", rather than the
        // section name.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.section_title).performClick();
        row(list, 0, 0).findViewById(R.id.tv_section_title).performClick();
        assertEquals(Arrays.asList("First", "Trending"), opened);
    }

    private static String sortLabel(RecyclerView list) {
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sort)).getText().toString();
    }

    private static SortOptionAdapter sortRow(Context context, String group, AtomicInteger plays) {
        // The first callback counts plays so the all_play click can be checked; the second does
        // nothing.
        SortOptionAdapter adapter = new SortOptionAdapter(context, group, () -> {
            plays.incrementAndGet();
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE);
        // Both flags are set so the row shows the sort label and the play button that the test
        // reads and clicks.
        adapter.setExpanded(true);
        adapter.setSortVisible(true);
        return adapter;
    }

    @Test
    public void theSortChoiceIsStoredForItsGroup() {
        // The same application context is used throughout, so preferences written through one
        // adapter are the ones the later adapters read.
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger plays = new AtomicInteger();
        SortOptionAdapter adapter = sortRow(context, "Genres", plays);
        RecyclerView list = show(adapter);
        assertEquals("Recommended", sortLabel(list));

        adapter.setSortOrder("listen_num");
        settle(list);
        assertEquals("Most played", sortLabel(list));
        // The choice is stored under the key with the group appended, "key_net_list_sort" +
        // "Genres". That is why the Emotions row below still starts from its default.
        assertEquals("listen_num", context.getSharedPreferences("MusicPlayer", Context.MODE_PRIVATE)
                .getString("key_net_list_sort" + "Genres", null));
        // A new list of the group starts from the choice; another group keeps its default.
        assertEquals("Most played", sortLabel(show(sortRow(context, "Genres", plays))));
        assertEquals("Recommended", sortLabel(show(sortRow(context, "Emotions", plays))));

        // The three adapters share the counter, but only the first list's button is clicked, so
        // exactly one play is counted.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.all_play).performClick();
        assertEquals(1, plays.get());
    }
}
