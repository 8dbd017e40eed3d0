/*
 * Drives Compose dialogs by their semantics tree rather than by views, as click finds a row by its
 * text and calls its click action directly.
 */
package testing;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Taps on the Compose dialogs.
 */
public class Compose {

    /**
     * Clicks the row of the latest dialog whose text is the given one.
     */
    public static void click(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content is a Compose host view that implements ViewRootForTest, reached by
        // a depth-first search of the decor view.
        ViewRootForTest root = (ViewRootForTest) App.find(dialog.getWindow().getDecorView(), view -> view instanceof ViewRootForTest);
        // The two flags ask for the merged tree and skip deactivated nodes, so a clickable row
        // carries the text of its children.
        List<SemanticsNode> nodes = SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), true, true);
        for (SemanticsNode node : nodes) {
            List<AnnotatedString> texts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
            // Only the first text of a node is compared, and a node with that text but no click
            // action is passed over.
            if (texts != null && texts.get(0).getText().equals(text)
                    && node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) {
                node.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
                // Idling lets the work the click posts, such as closing the dialog, run before the
                // caller checks.
                Looping.idleFor(200);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
