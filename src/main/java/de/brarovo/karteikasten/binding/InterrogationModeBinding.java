/*
 * Holds the views of the interrogation_mode layout: two radio buttons that choose the mode, a
 * spinner of stages and the container around the manual settings. Only the three-argument inflate
 * is offered. It inflates detached, optionally adds the root to parent and then calls bind. bind
 * requires all five IDs to exist under the root and throws a NullPointerException naming the first
 * one it cannot find.
 */
package de.brarovo.karteikasten.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brarovo.karteikasten.R;

/**
 * Binding class for {@link R.layout#interrogation_mode}.
 */
public final class InterrogationModeBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * automatic and manual are the two mode choices; the dialog shows or hides layoutManual
     * depending on which one is checked.
     */
    @NonNull
    public final RadioButton automatic;

    @NonNull
    public final RelativeLayout layoutManual;

    @NonNull
    public final RadioButton manual;

    /**
     * Stage picker; the dialog fills it with an adapter of numbered stages and reads the selected
     * position back.
     */
    @NonNull
    public final Spinner stages;

    private InterrogationModeBinding(@NonNull LinearLayout rootView, @NonNull RadioButton automatic,
                                     @NonNull RelativeLayout layoutManual,
                                     @NonNull RadioButton manual, @NonNull Spinner stages,
                                     @NonNull TextView textView) {
        this.rootView = rootView;
        this.automatic = automatic;
        this.layoutManual = layoutManual;
        this.manual = manual;
        this.stages = stages;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InterrogationModeBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating detached and adding the view afterwards guarantees that bind gets the layout
        // root, not the parent.
        View root = inflater.inflate(R.layout.interrogation_mode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InterrogationModeBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup first stores its ID in id, so a break leaves id pointing at the missing
        // view. For example, if automatic and layoutManual resolve but manual does not, the
        // message names manual.
        missingId: {
            id = R.id.automatic;
            RadioButton automatic = rootView.findViewById(id);
            if (automatic == null) {
                break missingId;
            }

            id = R.id.layoutManual;
            RelativeLayout layoutManual = rootView.findViewById(id);
            if (layoutManual == null) {
                break missingId;
            }

            id = R.id.manual;
            RadioButton manual = rootView.findViewById(id);
            if (manual == null) {
                break missingId;
            }

            id = R.id.stages;
            Spinner stages = rootView.findViewById(id);
            if (stages == null) {
                break missingId;
            }

            id = R.id.textView;
            TextView textView = rootView.findViewById(id);
            if (textView == null) {
                break missingId;
            }

            // The cast throws ClassCastException unless the layout's root is a LinearLayout.
            return new InterrogationModeBinding((LinearLayout) rootView, automatic, layoutManual,
                    manual, stages, textView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
