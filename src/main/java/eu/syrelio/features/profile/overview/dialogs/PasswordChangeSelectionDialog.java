/*
 * Shows a bottom sheet with two buttons that lets the user choose between changing and resetting a
 * password, and passes that choice to a listener set through setListener. setupDialog inflates the
 * layout, attaches the shared click handler to both buttons and makes the inflated view the
 * dialog's content. A caller that wants the choice must call setListener before the user taps a
 * button.
 */
package eu.syrelio.features.profile.overview.dialogs;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class PasswordChangeSelectionDialog extends BottomSheetDialogFragment {

  private PasswordChangeSelectionListener listener;

  /**
   * One handler serves both buttons: any view other than btPasswordChange counts as a reset. The
   * sheet is dismissed before the null check, so even with no listener.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      dismiss();
      if (listener != null) {
        if (view.getId() == R.id.btPasswordChange) {
          listener.onPasswordChange();
        } else {
          listener.onPasswordReset();
        }
      }
    }
  };

  public static PasswordChangeSelectionDialog newInstance() {
    return new PasswordChangeSelectionDialog();
  }

  @Override
  public void setupDialog(Dialog dialog, int style) {
    super.setupDialog(dialog, style);

    // The view is inflated without a parent because the dialog only receives it afterwards,
    // through setContentView.
    View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_password_change_selection, null);
    TextView btPwChange = contentView.findViewById(R.id.btPasswordChange);
    TextView btPwReset = contentView.findViewById(R.id.btPasswordReset);

    btPwChange.setOnClickListener(clickListener);
    btPwReset.setOnClickListener(clickListener);
    dialog.setContentView(contentView);
  }

  public void setListener(PasswordChangeSelectionListener listener) {
    this.listener = listener;
  }

  public interface PasswordChangeSelectionListener {
    void onPasswordChange();
    void onPasswordReset();
  }

}
