/*
 * Asks for the private videos' PIN: while none is stored, the first non-empty entry is saved as
 * its SHA-256 hex hash; afterwards an entry passes only if its hash equals the stored one. A
 * passing entry removes this fragment at once and posts true on the bus channel "pin_setup"; a
 * failing one clears the field and shows the error view. A bus "onBackPressed" event finishes the
 * whole activity while this view exists.
 */
package lib.video.core.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvaro.video.ui.widget.livedatabus.LiveDataBus;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kx.music.equalizer.player.pro.R;

/**
 * The PIN of the private videos: the first time it is set, later it must be entered. A right PIN
 * unlocks the private list (bus event "pin_setup" = true); a wrong one is refused.
 */
public class PinCodeFragment extends Fragment {
    public static final String TAG = "PinCodeFragment";
    /**
     * Preference key of the stored hash; getStoredPin returns null while the key is absent.
     */
    private static final String KEY = "video_private_pin";

    /** The stored PIN (its hash), which also keys the private videos' files; null before one is set. */
    public static String getStoredPin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pin_code, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Read once when the view is built, so the prompt and the choice between saving and
        // checking stay fixed for this view.
        String stored = getStoredPin(requireContext());
        ((TextView) view.findViewById(R.id.pin_prompt)).setText(stored == null ? R.string.video_pin_set : R.string.video_pin_enter);
        EditText input = view.findViewById(R.id.pin_input);
        View error = view.findViewById(R.id.pin_error);
        view.findViewById(R.id.pin_ok).setOnClickListener(v -> {
            String pin = input.getText().toString();
            if (pin.isEmpty()) {
                return;
            }
            if (stored == null) {
                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putString(KEY, hash(pin)).apply();
            } else if (!stored.equals(hash(pin))) {
                input.setText("");
                error.setVisibility(View.VISIBLE);
                return;
            }
            // commitNow takes the fragment off before the event is posted, so code reacting to
            // pin_setup already finds it gone.
            getParentFragmentManager().beginTransaction().remove(this).commitNow();
            LiveDataBus.get().with("pin_setup", Boolean.class).setValue(true);
        });
        LiveDataBus.get().with("onBackPressed", Boolean.class).observeEvent(getViewLifecycleOwner(), back -> requireActivity().finish());
    }

    /**
     * Each digest byte becomes two lowercase hex digits, so the 32-byte SHA-256 digest gives a
     * 64-character string.
     */
    private static String hash(String pin) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8));
            StringBuilder text = new StringBuilder();
            for (byte b : digest) {
                text.append(String.format("%02x", b));
            }
            return text.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
