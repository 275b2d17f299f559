/*
 * Asks for a folder name and, on OK, creates the folder through AppRepository on a background
 * thread, passing the idx given to newInstance. onCreateDialog inflates the view and keeps the
 * name field and its layout, which validateName, onConfirm and hideKeyboard read later. Each text
 * change revalidates. onStart validates once with startingUp set, so an empty field starts with OK
 * disabled but no error shown. Clicks within 500 ms of the last accepted one are ignored.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger;

import data.AppRepository;

import threads.server.R;

import widget.DialogBuilder;

public class NewFolderDialog extends DialogFragment {
    public static final String TAG = NewFolderDialog.class.getSimpleName();
    /**
     * True only during the validation in onStart, and it tells validateName to keep the error text
     * hidden.
     */
    private final AtomicBoolean startingUp = new AtomicBoolean(false);
    private TextInputEditText nameEdit;
    private TextInputLayout nameLayout;
    private long lastClickTime = 0;


    /**
     * Enables OK only for a non-empty name, so a name of only spaces still counts as valid. A null
     * or non-AlertDialog dialog is ignored. Example: clearing the field while typing disables OK
     * and shows the error, while an empty field in onStart disables OK silently.
     */
    private void validateName(final Dialog dialog) {

        if (dialog instanceof AlertDialog) {

            AlertDialog alertDialog = (AlertDialog) dialog;


            String name = Objects.requireNonNull(nameEdit.getText()).toString();
            boolean valid = !name.isEmpty();

            final Button okay = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okay.setEnabled(valid);

            // show error only at runtime
            if (!startingUp.get() && name.isEmpty()) {
                nameLayout.setError(getString(R.string.name_not_valid));
            } else {
                nameLayout.setError(null);
            }
        }
    }


    /**
     * Runs on the executor thread, and a failure is only logged, with nothing reported to the
     * user.
     */
    private void createFolder(Context context, long idx, String name) {
        try {
            AppRepository.getInstance(context).createFolder(idx, name);
        } catch (Throwable e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * The 500 ms guard works as in the other dialogs: a second tap 200 ms after an accepted one
     * returns immediately.
     */
    private void onConfirm(long idx, DialogInterface dialog, int which) {
        // ignore clicks that follow the previous one within 500 ms
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        hideKeyboard();
        // The text and context are read on the calling thread, so the background task gets a plain
        // string, never touches the view and outlives the dismissed dialog.
        String name = Objects.requireNonNull(nameEdit.getText()).toString();
        Context context = requireContext().getApplicationContext();
        // Each confirm starts its own single-thread executor, keeping the repository call off the
        // calling thread; it ends once the task has run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> createFolder(context, idx, name));
        executor.shutdown();
    }

    /**
     * The idx is kept in the fragment arguments, so it survives recreation; onCreateDialog reads
     * it back with 0 as the default.
     */
    public static NewFolderDialog newInstance(long idx) {

        Bundle bundle = new Bundle();
        bundle.putLong("idx", idx);
        NewFolderDialog fragment = new NewFolderDialog();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Needs nameEdit from onCreateDialog for the window token. A failure, such as requireContext
     * throwing once the fragment is detached, is logged.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

            }
        } catch (Throwable e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        startingUp.set(true);
        // Runs after super.onStart has shown the dialog, because AlertDialog's positive button
        // only exists once the dialog is shown.
        validateName(getDialog());
        startingUp.set(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        DialogBuilder builder = new DialogBuilder(requireContext());

        // Throws if the fragment was built without arguments, as happens when newInstance is
        // bypassed.
        long idx = Objects.requireNonNull(getArguments()).getLong("idx", 0L);

        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.new_folder, null);

        nameLayout = view.findViewById(R.id.folder_layout);

        nameEdit = view.findViewById(R.id.new_folder_text);

        nameEdit.requestFocus();
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // startingUp is false by now, so emptying the field shows the error message.
                NewFolderDialog.this.validateName(getDialog());
            }
        });

        builder.setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onConfirm(idx, dialog, which))
                .setTitle(R.string.new_folder);

        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also covers dismissal by back press or an outside tap, which never reach onConfirm.
        hideKeyboard();
    }
}
