/*
 * Resolves the four views of the activity_edit_word layout, two edit fields and their labels, into
 * the public fields of an immutable holder. Both inflate variants end in bind. bind looks each ID
 * up under the given root in a fixed order and stops at the first one that is absent, throwing a
 * NullPointerException that names it. The root must be a RelativeLayout, or the final cast fails.
 */
package de.brarovo.karteikasten.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brarovo.karteikasten.R;

/**
 * Binding class for {@link R.layout#activity_edit_word}.
 */
public final class EditWordBinding {
    /**
     * Layout root, kept private and handed out through getRoot.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final EditText ausland;

    @NonNull
    public final TextView auslandLabel;

    @NonNull
    public final EditText host;

    @NonNull
    public final TextView hostLabel;

    private EditWordBinding(@NonNull RelativeLayout rootView, @NonNull EditText ausland,
                            @NonNull TextView auslandLabel, @NonNull EditText host,
                            @NonNull TextView hostLabel) {
        this.rootView = rootView;
        this.ausland = ausland;
        this.auslandLabel = auslandLabel;
        this.host = host;
        this.hostLabel = hostLabel;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditWordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditWordBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is done separately so that bind receives the inflated root rather than parent.
        View root = inflater.inflate(R.layout.activity_edit_word, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditWordBinding bind(@NonNull View rootView) {
        int id;
        // id is overwritten before each lookup, so after a break it names the view that was
        // missing; for example, it holds R.id.host when ausland and ausland_label exist but host
        // does not.
        missingId: {
            id = R.id.ausland;
            EditText ausland = rootView.findViewById(id);
            if (ausland == null) {
                break missingId;
            }

            id = R.id.ausland_label;
            TextView auslandLabel = rootView.findViewById(id);
            if (auslandLabel == null) {
                break missingId;
            }

            id = R.id.host;
            EditText host = rootView.findViewById(id);
            if (host == null) {
                break missingId;
            }

            id = R.id.host_label;
            TextView hostLabel = rootView.findViewById(id);
            if (hostLabel == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root view is not a RelativeLayout; this is
            // reached only after all four children were found.
            return new EditWordBinding((RelativeLayout) rootView, ausland, auslandLabel, host,
                    hostLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
