package app.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import app.lyric2.LyricFileHelper;
import model.LyricColors;

/** The Compose lyric menu: its "reset" row opens a confirm dialog that empties the song's lyric. */
@RunWith(RobolectricTestRunner.class)
public class LyricMoreDialogTest {

    private static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static ViewRootForTest composeRoot(View view) {
        if (view instanceof ViewRootForTest) {
            return (ViewRootForTest) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewRootForTest found = composeRoot(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Clicks the row of the latest dialog whose text is the given one.
    private static void click(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewRootForTest root = composeRoot(dialog.getWindow().getDecorView());
        List<SemanticsNode> nodes = SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), true, true);
        for (SemanticsNode node : nodes) {
            List<AnnotatedString> texts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
            if (texts != null && texts.get(0).getText().equals(text)
                    && node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) {
                node.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void resetRowEmptiesTheSongsLyricAfterConfirming() throws Exception {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        File lrc = LyricFileHelper.INSTANCE.getLrcFile(activity, 31L);
        LyricFileHelper.INSTANCE.saveLyric(activity, 31L, "[00:01.00]some line");

        LyricApi.showLyricMoreDialog(activity, 31L, "Paper Lanterns", "The Harbor Lights",
                new LyricColors(0xFF000000, 0xFFFFFFFF, 0xFF4FC3F7));
        settle();
        click("Reset lyrics");
        click("OK");

        assertEquals("", new String(Files.readAllBytes(lrc.toPath())));
    }
}
