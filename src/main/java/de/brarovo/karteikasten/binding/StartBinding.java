/*
 * Binds the activity_start layout: two buttons for opening a directory or a file, a list of files
 * and a progress bar. inflate creates the view tree detached, optionally attaches it, and passes
 * the root to bind. bind finds each view by ID and throws a NullPointerException naming the first
 * ID it cannot resolve. The root must be a ConstraintLayout, which getRoot returns.
 */
package de.brarovo.karteikasten.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brarovo.karteikasten.R;

/**
 * Binding class for {@link R.layout#activity_start}.
 */
public final class StartBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Field names differ from the layout IDs: openDirButton comes from button_open_dir and
     * openFileButton from button_open_file.
     */
    @NonNull
    public final Button openDirButton;

    @NonNull
    public final Button openFileButton;

    @NonNull
    public final ListView files;

    @NonNull
    public final ProgressBar progressBar;

    private StartBinding(@NonNull ConstraintLayout rootView, @NonNull Button openDirButton,
                         @NonNull Button openFileButton, @NonNull ListView files,
                         @NonNull ProgressBar progressBar, @NonNull ConstraintLayout startActivity) {
        this.rootView = rootView;
        this.openDirButton = openDirButton;
        this.openFileButton = openFileButton;
        this.files = files;
        this.progressBar = progressBar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StartBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StartBinding inflate(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching after inflation keeps the return value of inflate the layout root, which is
        // what bind expects.
        View root = inflater.inflate(R.layout.activity_start, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StartBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the ID of the most recent lookup, so the error after the block names
        // exactly the first view that was not found, e.g. files when both buttons exist but the
        // list does not.
        missingId: {
            id = R.id.button_open_dir;
            Button openDirButton = rootView.findViewById(id);
            if (openDirButton == null) {
                break missingId;
            }

            id = R.id.button_open_file;
            Button openFileButton = rootView.findViewById(id);
            if (openFileButton == null) {
                break missingId;
            }

            id = R.id.files;
            ListView files = rootView.findViewById(id);
            if (files == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout here and again for the constructor; either cast
            // throws ClassCastException for another root type.
            ConstraintLayout startActivity = (ConstraintLayout) rootView;

            return new StartBinding((ConstraintLayout) rootView, openDirButton, openFileButton,
                    files, progressBar, startActivity);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
