/*
 * Lets the user edit a file name, prefilled from newInstance, and on OK renames the entry with
 * that idx through AppRepository on a background thread. onCreateDialog keeps the field in
 * nameEdit, which onConfirm and hideKeyboard read later. The text watcher toggles OK only on
 * edits, so an empty prefilled name leaves OK enabled until typing starts. The empty check in
 * onConfirm covers that case. lastClickTime drops confirms made within 500 ms of the previous
 * accepted one.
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

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.Logger;

import data.AppRepository;

import threads.server.R;

import widget.DialogBuilder;

public class RenameFileDialog extends DialogFragment {
    public static final String TAG = RenameFileDialog.class.getSimpleName();
    private TextInputEditText nameEdit;
    private long lastClickTime = 0;



    /**
     * Executed on the executor thread, and failures are logged, not surfaced.
     */
    private void renameFile(Context context, long idx, String name) {
        try {
            AppRepository.getInstance(context).renameFile(idx, name);
        } catch (Throwable e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Example: an accepted tap at 2000 ms makes a tap at 2400 ms return early.
     */
    private void onConfirm(long idx, DialogInterface dialog, int which) {
        // ignore clicks that follow the previous one within 500 ms
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        hideKeyboard();
        // Read on the calling thread, so the background task receives a string, not the view, and
        // a context that outlives the dismissed dialog.
        String name = Objects.requireNonNull(nameEdit.getText()).toString();
        // An empty name submits nothing, although the dialog still closes.
        if (!name.isEmpty()) {
            Context context = requireContext().getApplicationContext();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> renameFile(context, idx, name));
            // shutdown lets the single queued rename finish and then ends the thread.
            executor.shutdown();
        }
    }

    /**
     * Both values travel in the arguments, so they survive fragment recreation.
     */
    public static RenameFileDialog newInstance(long idx, String name) {

        Bundle bundle = new Bundle();
        bundle.putLong("idx", idx);
        bundle.putString("name", name);
        RenameFileDialog fragment = new RenameFileDialog();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * A failure such as requireContext throwing after detachment is logged.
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



    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        DialogBuilder builder = new DialogBuilder(requireContext());

        Bundle arguments = Objects.requireNonNull(getArguments());
        long idx = arguments.getLong("idx", 0L);
        // Falls back to an empty field when no name was supplied.
        String name = arguments.getString("name", "");

        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.rename_file, null);

        nameEdit = view.findViewById(R.id.file_name);
        // Set before the watcher is added, so the prefill does not trigger afterTextChanged.
        nameEdit.setText(name);
        nameEdit.requestFocus();
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing to do here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nothing to do here
            }

            @Override
            public void afterTextChanged(Editable s) {
                // getDialog can be null before creation or after teardown, and any other failure
                // is logged.
                try {
                    AlertDialog dialog = (AlertDialog) getDialog();
                    if (dialog != null) {
                        Button okay = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        // Only the length is checked, so a name of only spaces enables OK.
                        okay.setEnabled(s.length() > 0);
                    }
                } catch (Throwable e) {
                    Logger.error(TAG, e);
                }
            }
        });

        builder.setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onConfirm(idx, dialog, which))
                .setTitle(R.string.rename_file);

        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides the keyboard on every dismissal, including ones that skip onConfirm.
        hideKeyboard();
    }
}
