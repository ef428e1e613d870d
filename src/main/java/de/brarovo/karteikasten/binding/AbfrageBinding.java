/*
 * Looks up the views of the activity_abfrage layout once and keeps them in typed public fields, so
 * callers reach them without repeated findViewById calls. inflate builds the view tree and hands
 * its root to bind. bind resolves each required ID under that root and creates the instance
 * through the private constructor only when every lookup succeeds. A missing view ends binding
 * with a NullPointerException that names the resource, and the root itself must be a
 * SwipeComponent.
 */
package de.brarovo.karteikasten.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brarovo.karteikasten.EnhancedEditText;
import de.brarovo.karteikasten.R;
import de.brarovo.karteikasten.SwipeComponent;

/**
 * Binding class for {@link R.layout#activity_abfrage}.
 */
public final class AbfrageBinding {
    /**
     * Root of the inflated layout; the same object is also exposed as swipeComponent.
     */
    @NonNull
    private final SwipeComponent rootView;

    @NonNull
    public final ImageView clickArea;

    @NonNull
    public final EnhancedEditText eingabe;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final SwipeComponent swipeComponent;

    @NonNull
    public final TextView wort;

    private AbfrageBinding(@NonNull SwipeComponent rootView, @NonNull ImageView clickArea,
                           @NonNull EnhancedEditText eingabe, @NonNull TextView left,
                           @NonNull ProgressBar progressBar, @NonNull TextView right,
                           @NonNull RelativeLayout swipeBody, @NonNull SwipeComponent swipeComponent,
                           @NonNull TextView wort) {
        this.rootView = rootView;
        this.clickArea = clickArea;
        this.eingabe = eingabe;
        this.progressBar = progressBar;
        this.swipeComponent = swipeComponent;
        this.wort = wort;
    }

    @NonNull
    public SwipeComponent getRoot() {
        return rootView;
    }

    @NonNull
    public static AbfrageBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AbfrageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                         boolean attachToParent) {
        // Inflating with attachToParent false returns the layout's own root, whereas attaching
        // during inflation would return the parent; adding the root by hand afterwards keeps bind
        // working on the layout root in both cases.
        View root = inflater.inflate(R.layout.activity_abfrage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AbfrageBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets any failed lookup jump straight to the error path, with id still
        // holding the ID that was not found. For example, if clickArea and eingabe resolve but
        // left does not, id is R.id.left and the message names that resource.
        missingId: {
            id = R.id.clickArea;
            ImageView clickArea = rootView.findViewById(id);
            if (clickArea == null) {
                break missingId;
            }

            id = R.id.eingabe;
            EnhancedEditText eingabe = rootView.findViewById(id);
            if (eingabe == null) {
                break missingId;
            }

            id = R.id.left;
            TextView left = rootView.findViewById(id);
            if (left == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.right;
            TextView right = rootView.findViewById(id);
            if (right == null) {
                break missingId;
            }

            id = R.id.swipeBody;
            RelativeLayout swipeBody = rootView.findViewById(id);
            if (swipeBody == null) {
                break missingId;
            }

            // The root view doubles as swipeComponent; the cast throws ClassCastException if the
            // layout's root is not a SwipeComponent.
            SwipeComponent swipeComponent = (SwipeComponent) rootView;

            id = R.id.wort;
            TextView wort = rootView.findViewById(id);
            if (wort == null) {
                break missingId;
            }

            return new AbfrageBinding((SwipeComponent) rootView, clickArea, eingabe, left,
                    progressBar, right, swipeBody, swipeComponent, wort);
        }
        // getResourceName turns the numeric ID into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
