/*
 * Holds a file list screen's folder, filter text and sort order as LiveData and turns them into a
 * filtered, sorted list of FileInfo from the files database. A MediatorLiveData watches all three
 * inputs and fires on any change; getFiles switch-maps that signal into a fresh DAO query built
 * from the current values and maps the rows through an in-place sort chosen by the order. Defaults
 * are parent 0, an empty filter and DATE order, so the first query asks for all names under parent
 * 0, newest first.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import files.FileInfo;
import files.FileStore;
import files.SortOrder;

import threads.server.core.files.FilesDatabase;

public class FilesViewModel extends AndroidViewModel {

    /**
     * Each input starts with a value, so the getters that call requireNonNull succeed unless null
     * is later set through the exposed MutableLiveData.
     */
    private final MutableLiveData<SortOrder> sortOrder = new MutableLiveData<>(SortOrder.DATE);
    private final MutableLiveData<Long> parentId = new MutableLiveData<>(0L);
    private final MutableLiveData<String> filter = new MutableLiveData<>("");
    private final FilesDatabase filesDatabase;
    // fires whenever parent, filter or sort order changes
    private final MediatorLiveData<Void> refresh = new MediatorLiveData<>();

    public FilesViewModel(Application application) {
        super(application);

        this.filesDatabase = FileStore.getInstance(application.getApplicationContext()).getFilesDatabase();


        // A MediatorLiveData observes its sources only while it is itself observed, so these
        // callbacks run only while a getFiles chain has an observer; on activation each source
        // delivers its current value and fires refresh.
        refresh.addSource(parentId, this::onParentChanged);
        refresh.addSource(filter, this::onFilterChanged);
        refresh.addSource(sortOrder, this::onSortOrderChanged);
    }

    /**
     * The sort helpers sort the given list in place and return that same list.
     */
    private static List<FileInfo> sortByName(List<FileInfo> list) {
        // Sorting in place means the list coming from the DAO must be mutable.
        list.sort(Comparator.comparing(FileInfo::getName));
        return list;
    }

    private static List<FileInfo> sortByNameDescending(List<FileInfo> list) {
        list.sort(Comparator.comparing(FileInfo::getName).reversed());
        return list;
    }

    private static List<FileInfo> sortBySizeDescending(List<FileInfo> list) {
        list.sort(Comparator.comparing(FileInfo::getSize).reversed());
        return list;
    }

    private static List<FileInfo> sortBySize(List<FileInfo> list) {
        list.sort(Comparator.comparing(FileInfo::getSize));
        return list;
    }

    private static List<FileInfo> sortByDateDescending(List<FileInfo> list) {
        list.sort(Comparator.comparing(FileInfo::getLastModified).reversed());
        return list;
    }

    private static List<FileInfo> sortByDate(List<FileInfo> list) {
        list.sort(Comparator.comparing(FileInfo::getLastModified));
        return list;
    }

    /**
     * The value carries no data; setting null only makes switchMap run a new query.
     */
    private void onParentChanged(Long l) {
        refresh.setValue(null);
    }

    private void onFilterChanged(String s) {
        refresh.setValue(null);
    }

    private void onSortOrderChanged(SortOrder order) {
        refresh.setValue(null);
    }


    public MutableLiveData<Long> getParentData() {
        return parentId;
    }

    /**
     * Throws NullPointerException if null was set through getParentData.
     */
    public long getParentId() {
        Long id = getParentData().getValue();
        Objects.requireNonNull(id);
        return id;
    }

    public MutableLiveData<String> getFilterData() {
        return filter;
    }

    // wraps the filter text in SQL LIKE wildcards
    private String getFilterPattern() {
        String filtering = getFilterData().getValue();
        if (filtering != null) {
            filtering = filtering.trim();
        } else {
            filtering = "";
        }

        // For example, "  cat " trims to "cat" and becomes "%cat%"; a null or empty filter becomes
        // "%%"; "%cat" gains only a trailing wildcard.
        if (!filtering.startsWith("%")) {
            filtering = "%" + filtering;
        }

        if (!filtering.endsWith("%")) {
            filtering += "%";
        }

        return filtering;
    }


    public MutableLiveData<SortOrder> getSortOrderData() {
        return sortOrder;
    }

    private SortOrder getSortOrderValue() {
        SortOrder sortOrderValue = getSortOrderData().getValue();
        Objects.requireNonNull(sortOrderValue);
        return sortOrderValue;
    }

    public void setParentId(long parent) {
        getParentData().setValue(parent);
    }

    public void setFilter(String filter) {
        getFilterData().setValue(filter);
    }

    public void setSortOrder(SortOrder order) {
        getSortOrderData().setValue(order);
    }


    public LiveData<List<FileInfo>> getFiles() {
        // Each call builds a separate chain over refresh, and every observed chain runs its own
        // queries.
        return Transformations.switchMap(refresh, this::queryFiles);
    }

    /**
     * The argument is unused; parent, pattern and order are read when refresh fires, so all three
     * reflect the latest change.
     */
    private LiveData<List<FileInfo>> queryFiles(Void v) {

        SortOrder sortOrder = getSortOrderValue();

        switch (sortOrder) {
            case NAME:
                return Transformations.map(filesDatabase.fileInfoDao().getFiles(getParentId(), getFilterPattern()),
                        FilesViewModel::sortByName);
            case NAME_INVERSE:
                return Transformations.map(filesDatabase.fileInfoDao().getFiles(getParentId(), getFilterPattern()),
                        FilesViewModel::sortByNameDescending);
            // DATE, the default, sorts newest first and DATE_INVERSE oldest first, the opposite of
            // NAME and SIZE, where the plain order is ascending.
            case DATE:
                return Transformations.map(filesDatabase.fileInfoDao().getFiles(getParentId(), getFilterPattern()),
                        FilesViewModel::sortByDateDescending);


            case SIZE_INVERSE:
                return Transformations.map(filesDatabase.fileInfoDao().getFiles(getParentId(), getFilterPattern()),
                        FilesViewModel::sortBySizeDescending);

            case SIZE:
                return Transformations.map(filesDatabase.fileInfoDao().getFiles(getParentId(), getFilterPattern()),
                        FilesViewModel::sortBySize);


            case DATE_INVERSE:
                return Transformations.map(filesDatabase.fileInfoDao().getFiles(getParentId(), getFilterPattern()),
                        FilesViewModel::sortByDate);

            default:
                // Any other order returns the rows in the DAO's own order, unsorted here.
                return filesDatabase.fileInfoDao().getFiles(getParentId(), getFilterPattern());
        }
    }
}
