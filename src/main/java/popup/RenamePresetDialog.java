/*
 * Builds a dialog prefilled with the preset's name. Delete removes the preset's row by id, and
 * confirm checks the trimmed new name with NewPresetDialog.nameError and updates the row. Either
 * way the listener is told, with the list position given at construction, and the dialog closes.
 */
package popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import kx.music.equalizer.player.pro.R;
import listener.PresetListener;
import named.NamedItem;
import preset.PresetStore;
import utils.ToastHelper;

/**
 * Renames or deletes a saved preset.
 */
public class RenamePresetDialog {
    private final Context context;
    private final int position;
    private final NamedItem item;

    public RenamePresetDialog(Context context, int position, NamedItem item) {
        this.context = context;
        this.position = position;
        this.item = item;
    }

    public Dialog create(final PresetListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rename_preset, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        final EditText input = view.findViewById(R.id.eq_dialog_input);
        input.setText(item.getName());
        view.findViewById(R.id.eq_dialog_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.eq_dialog_delete).setOnClickListener(v -> {
            // The row is removed by id before the listener hears of it, and no confirmation is
            // asked.
            new PresetStore(context).delete(item.getId());
            listener.onPresetRemoved(position, item);
            ToastHelper.show(context, R.string.eq_done);
            dialog.dismiss();
        });
        view.findViewById(R.id.eq_dialog_confirm).setOnClickListener(v -> {
            String name = input.getText().toString().trim();
            // The current name matches a saved preset's name, so confirming without editing it
            // shows the "preset exists" message.
            int error = NewPresetDialog.nameError(context, name);
            if (error != 0) {
                ToastHelper.show(context, error);
                return;
            }
            // The listener receives the old item and the new name separately; the item itself is
            // not changed here.
            new PresetStore(context).rename(item.getId(), name);
            listener.onPresetRenamed(position, item, name);
            ToastHelper.show(context, R.string.eq_done);
            dialog.dismiss();
        });
        return dialog;
    }
}
