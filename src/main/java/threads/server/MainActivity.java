/*
 * Shows the current folder's files as name rows fed by FilesViewModel. Two pieces of state survive
 * recreation through the saved Bundle: the stack of folders left by tapping into subfolders, and
 * the idx of every event already toasted. Taps and Back move the view model's parent along that
 * stack, and the search box and sort menu pass a filter and a SortOrder to the same view model.
 * URIs and events from two more view models become an external view Intent and toasts.
 */
package threads.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.dialog.BookmarksDialog;
import app.dialog.NewFolderDialog;
import app.dialog.RenameFileDialog;
import app.viewmodel.EventsViewModel;
import app.viewmodel.FilesViewModel;
import app.viewmodel.SelectionViewModel;
import events.Event;
import files.FileInfo;
import files.SortOrder;
import logging.Logger;
import threads.server.work.CleanupPeriodicWorker;

/**
 * The files of the current folder, a row each. A tap opens a folder, Back goes to its parent, a
 * long press renames. The menu filters, sorts, makes a folder and opens the bookmarks.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Sort items take ids SORT + ordinal, so the six orders use Menu.FIRST through Menu.FIRST + 5.
     * onOptionsItemSelected subtracts SORT to get the ordinal back.
     */
    private static final int SORT = Menu.FIRST;
    private static final String PARENTS = "parents";
    private static final String SHOWN = "shown";
    /**
     * Kept in the same order as the adapter's rows, so a list position indexes the FileInfo behind
     * the tapped row.
     */
    private final List<FileInfo> files = new ArrayList<>();
    // the folders above the current one, nearest first
    private final Deque<Long> parents = new ArrayDeque<>();
    // the events already toasted, by idx
    private final Set<Long> shown = new HashSet<>();
    private FilesViewModel filesViewModel;
    private ArrayAdapter<String> rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Only a recreated activity has saved state. onSaveInstanceState always writes both
        // arrays, so they are read without null checks.
        if (savedInstanceState != null) {
            for (long parent : savedInstanceState.getLongArray(PARENTS)) {
                // The array was streamed from the deque's head, nearest parent first, so addLast
                // rebuilds the same order.
                parents.addLast(parent);
            }
            for (long idx : savedInstanceState.getLongArray(SHOWN)) {
                // Restored so that events LiveData hands again to the new observers are not
                // toasted a second time.
                shown.add(idx);
            }
        }

        ListView list = findViewById(R.id.files);
        rows = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(rows);
        list.setOnItemClickListener((parent, view, position, id) -> {
            FileInfo file = files.get(position);
            if (file.isFolder()) {
                // The current folder is pushed before switching, so Back returns to it. Taps on
                // plain files do nothing.
                parents.push(filesViewModel.getParentId());
                filesViewModel.setParentId(file.getIdx());
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            FileInfo file = files.get(position);
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            RenameFileDialog.newInstance(file.getIdx(), file.getName())
                    .show(getSupportFragmentManager(), RenameFileDialog.TAG);
            return true;
        });

        filesViewModel = new ViewModelProvider(this).get(FilesViewModel.class);
        // Each list the view model emits replaces both files and rows.
        filesViewModel.getFiles().observe(this, this::showFiles);

        SelectionViewModel selection = new ViewModelProvider(this).get(SelectionViewModel.class);
        selection.getUri().observe(this, uri -> {
            if (uri != null) {
                // Cleared before starting the activity, so the same URI is not opened again when
                // the observer is re-attached after recreation.
                selection.setUri(null);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Throwable e) {
                    // startActivity throws ActivityNotFoundException when no app handles the URI;
                    // that is logged here instead of ending the activity.
                    Logger.error(TAG, e);
                }
            }
        });

        EventsViewModel events = new ViewModelProvider(this).get(EventsViewModel.class);
        for (LiveData<Event> stream : List.of(events.getInfoEvents(), events.getFailureEvents(),
                events.getWarningEvents(), events.getPermissionEvents(), events.getFatalEvents(),
                events.getToolbarEvents(), events.getDeleteEvents())) {
            stream.observe(this, event -> {
                // Set.add returns false for an idx already in shown, so each event toasts once
                // even if several streams or redeliveries carry it. Null values are skipped.
                if (event != null && shown.add(event.getIdx())) {
                    Toast.makeText(this, event.getContent(), Toast.LENGTH_LONG).show();
                }
            });
        }

        // Runs on every onCreate, including after recreation.
        CleanupPeriodicWorker.schedule(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // ArrayDeque streams from head to tail, nearest parent first, which is the order onCreate
        // reads back.
        outState.putLongArray(PARENTS, parents.stream().mapToLong(Long::longValue).toArray());
        outState.putLongArray(SHOWN, shown.stream().mapToLong(Long::longValue).toArray());
    }

    private void showFiles(List<FileInfo> list) {
        // Both lists are rebuilt from the same input in the same order, keeping positions aligned.
        files.clear();
        files.addAll(list);
        rows.clear();
        for (FileInfo file : list) {
            rows.add(file.getName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves a submit to SearchView's default handling; filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                filesViewModel.setFilter(text);
                return true;
            }
        });
        SubMenu sort = menu.findItem(R.id.sort).getSubMenu();
        // Titles are indexed by ordinal, so the array resource needs at least six entries in enum
        // order, or the loop throws ArrayIndexOutOfBoundsException.
        String[] titles = getResources().getStringArray(R.array.sort_orders);
        for (SortOrder order : SortOrder.values()) {
            sort.add(Menu.NONE, SORT + order.ordinal(), order.ordinal(), titles[order.ordinal()]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.new_folder) {
            NewFolderDialog.newInstance(filesViewModel.getParentId())
                    .show(getSupportFragmentManager(), NewFolderDialog.TAG);
        } else if (id == R.id.bookmarks) {
            new BookmarksDialog().show(getSupportFragmentManager(), BookmarksDialog.TAG);
        } else if (id >= SORT && id < SORT + SortOrder.values().length) {
            filesViewModel.setSortOrder(SortOrder.values()[id - SORT]);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // An empty stack means the top folder is shown, so Back leaves the activity as usual.
        // Otherwise it moves up one folder.
        if (parents.isEmpty()) {
            super.onBackPressed();
        } else {
            filesViewModel.setParentId(parents.pop());
        }
    }
}
