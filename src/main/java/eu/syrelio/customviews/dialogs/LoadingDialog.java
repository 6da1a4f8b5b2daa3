/*
 * Keeps a weak link, per context, to the loading dialog last shown for it, so that dismissShown
 * can close that dialog without holding it alive. show registers the dialog after it appears, and
 * dismiss removes its context's entry before closing.
 */
package eu.syrelio.customviews.dialogs;

import android.app.Dialog;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import eu.syrelio.R;

/**
 * A spinner in a dialog that the user cannot cancel. The dialog shown for a context can also be
 * hidden through ActivityObservables.hideProgress(context).
 */
public class LoadingDialog extends Dialog {

    /**
     * The map is a WeakHashMap so that a context no longer in use can lose its entry to the
     * garbage collector.
     */
    private static final Map<Context, WeakReference<LoadingDialog>> SHOWN = new WeakHashMap<>();

    private final Context owner;

    public LoadingDialog(Context context) {
        super(context);
        owner = context;
        setCancelable(false);
        setContentView(R.layout.dialog_loading);
    }

    static void dismissShown(Context context) {
        WeakReference<LoadingDialog> ref = SHOWN.get(context);
        LoadingDialog dialog = ref != null ? ref.get() : null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        SHOWN.put(owner, new WeakReference<>(this));
    }

    @Override
    public void dismiss() {
        SHOWN.remove(owner);
        super.dismiss();
    }

    public void showDialog() {
        show();
    }

    public void dismissDialog() {
        dismiss();
    }
}
