package eu.syrelio.customviews.dialogs;

import android.app.Dialog;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

import eu.syrelio.R;

/**
 * A spinner in a dialog that the user cannot cancel. The dialog shown for a context can also be
 * hidden through ActivityObservables.hideProgress(context).
 */
public class LoadingDialog extends Dialog {

    private static final Map<Context, LoadingDialog> SHOWN = new WeakHashMap<>();

    private final Context owner;

    public LoadingDialog(Context context) {
        super(context);
        owner = context;
        setCancelable(false);
        setContentView(R.layout.dialog_loading);
    }

    static void dismissShown(Context context) {
        LoadingDialog dialog = SHOWN.get(context);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        SHOWN.put(owner, this);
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
