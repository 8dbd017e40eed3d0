/*
 * Builds a dialog whose confirm button trims the typed name and checks it with nameError. It then
 * stores a copy of the gains as a new preset in PresetStore and, on success, hands the preset with
 * its new id to the listener. Any error shows a toast and keeps the dialog open.
 * RenamePresetDialog uses nameError as well.
 */
package popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

import kx.music.equalizer.player.pro.R;
import listener.PresetListener;
import named.NamedItem;
import preset.PresetStore;
import utils.ToastHelper;

/**
 * Saves the adjust screen's band gains as a new preset under a name the user gives.
 */
public class NewPresetDialog {
    private final Context context;
    private final int[] gains;

    public NewPresetDialog(Context context, int[] gains) {
        this.context = context;
        this.gains = gains;
    }

    /**
     * The message for a name that can't be used (empty, 80 characters or more, or a saved
     * preset's name), or 0.
     */
    static int nameError(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return R.string.eq_preset_name_empty;
        }
        if (name.length() >= 80) {
            return R.string.eq_preset_name_too_long;
        }
        // Every preset is loaded from the database on each check. Stored names are trimmed before
        // comparing, and the comparison is case-sensitive, so "rock" is accepted next to "Rock".
        for (NamedItem preset : new PresetStore(context).loadAll()) {
            if (preset.getName().trim().equals(name)) {
                return R.string.eq_preset_exists;
            }
        }
        return 0;
    }

    public Dialog create(final PresetListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_save_preset, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        final EditText input = view.findViewById(R.id.eq_dialog_input);
        view.findViewById(R.id.eq_dialog_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.eq_dialog_confirm).setOnClickListener(v -> {
            String name = input.getText().toString().trim();
            int error = nameError(context, name);
            if (error != 0) {
                ToastHelper.show(context, error);
                return;
            }
            NamedItem preset = new NamedItem();
            preset.setName(name);
            // The gains are copied, so later changes to the caller's array don't alter the preset
            // handed to the listener.
            preset.setBands(Arrays.copyOf(gains, gains.length));
            int id = new PresetStore(context).insert(preset);
            // insert returns -1 when the row was not stored; the dialog then stays open so the
            // name can be confirmed again.
            if (id < 0) {
                ToastHelper.show(context, R.string.eq_save_failed);
                return;
            }
            preset.setId(id);
            listener.onPresetAdded(preset);
            ToastHelper.show(context, R.string.eq_done);
            dialog.dismiss();
        });
        return dialog;
    }
}
