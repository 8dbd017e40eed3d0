/*
 * RecyclerView adapter that turns a list of BottomOption into rows. onCreateViewHolder inflates
 * the bottomOptionItem layout into an OptionViewHolder, and onBindViewHolder hands it to
 * bindOption, which fills label and icon and wires a click on the row container. Clicks reach the
 * OptionClickListener through dispatchClick, which reads the listener at click time, so
 * setListener may be called before or after rows are bound. The list is kept as given, so its
 * items must be BottomOption instances and positions index it directly.
 */
package app.bottomsheet;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import resources.Layouts;
import resources.ViewIds;

public final class OptionsAdapter extends RecyclerView.Adapter {
    /**
     * Null until setListener is called; clicks are dropped while it is null.
     */
    private OptionClickListener listener;
    private final List options;

    public OptionsAdapter(List bottomOptions) {
        Intrinsics.checkNotNullParameter(bottomOptions, "bottomOptions");
        this.options = bottomOptions;
    }

    /**
     * Looks up the container, label and icon views once per inflated row, so binding does no
     * lookups; a missing id throws at construction.
     */
    public static final class OptionViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView icon;
        private final RelativeLayout container;
        private final TextView title;

        public OptionViewHolder(View v) {
            super(v);
            Intrinsics.checkNotNullParameter(v, "v");
            View findViewById = v.findViewById(ViewIds.optionContainer);
            Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
            this.container = (RelativeLayout) findViewById;
            View findViewById2 = v.findViewById(ViewIds.optionLabel);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
            this.title = (TextView) findViewById2;
            View findViewById3 = v.findViewById(ViewIds.optionIcon);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
            this.icon = (AppCompatImageView) findViewById3;
        }

        public final AppCompatImageView getIcon() {
            return this.icon;
        }

        public final TextView getTitle() {
            return this.title;
        }

        public final RelativeLayout getContainer() {
            return this.container;
        }
    }

    public interface OptionClickListener {
        void onOptionClick(OptionsAdapter adapter, BottomOption option, int position);
    }

    /**
     * The view argument is not used; adapter, option and position are the values captured when the
     * row was last bound.
     */
    private static final void dispatchClick(OptionsAdapter adapter, BottomOption option, int position, View view) {
        OptionClickListener optionClickListener = adapter.listener;
        if (optionClickListener != null) {
            Intrinsics.checkNotNull(optionClickListener);
            optionClickListener.onOptionClick(adapter, option, position);
        }
    }

    public void bindOption(OptionViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        BottomOption bottomOption = (BottomOption) this.options.get(position);
        final OptionsAdapter optionsAdapter = this;
        holder.getContainer().setOnClickListener(view -> dispatchClick(optionsAdapter, bottomOption, position, view));
        holder.getTitle().setText(bottomOption.getLabel());
        // An icon id of 0 marks an option without an icon, so the icon view is hidden and tinting
        // skipped; any other id shows the view again, which matters because holders are reused
        // across rows.
        if (bottomOption.getIcon() == 0) {
            holder.getIcon().setVisibility(8);
            return;
        }
        holder.getIcon().setVisibility(0);
        holder.getIcon().setImageResource(bottomOption.getIcon());
        // Tints the icon with the label's current text color so both match.
        holder.getIcon().setImageTintList(ColorStateList.valueOf(holder.getTitle().getCurrentTextColor()));
    }


    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        int id = Layouts.bottomOptionItem;
        View inflate = from.inflate(id, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        return new OptionViewHolder(inflate);
    }

    public final void setListener(OptionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.options.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates OptionViewHolder.
        bindOption((OptionViewHolder) holder, position);
    }
}
