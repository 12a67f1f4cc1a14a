/*
 * Holds typed references to the lcp_authentication_dialog layout: a LinearLayout root with a
 * prompt TextView, two TextView buttons, a TextInputEditText and a TextInputLayout. Either inflate
 * overload inflates the layout and passes it to bind. bind finds the five children by id and
 * throws NullPointerException for the first one missing, so a returned binding has all fields set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.android.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class LcpAuthenticationDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final TextView btnHelp;

  @NonNull
  public final TextInputEditText passphraseInput;

  /**
   * passphraseInputLayout and passphraseInput are separate lookups, and each must carry its own id
   * in the layout.
   */
  @NonNull
  public final TextInputLayout passphraseInputLayout;

  @NonNull
  public final TextView prompt;

  private LcpAuthenticationDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnConfirm, @NonNull TextView btnHelp,
      @NonNull TextInputEditText passphraseInput,
      @NonNull TextInputLayout passphraseInputLayout, @NonNull TextView prompt) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnHelp = btnHelp;
    this.passphraseInput = passphraseInput;
    this.passphraseInputLayout = passphraseInputLayout;
    this.prompt = prompt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LcpAuthenticationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is left unattached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LcpAuthenticationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns this layout's root; addView attaches it only when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.lcp_authentication_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LcpAuthenticationDialogBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_confirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_help;
      TextView btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.passphraseInput;
      TextInputEditText passphraseInput = ViewBindings.findChildViewById(rootView, id);
      if (passphraseInput == null) {
        break missingId;
      }

      id = R.id.passphraseInputLayout;
      TextInputLayout passphraseInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passphraseInputLayout == null) {
        break missingId;
      }

      id = R.id.prompt;
      TextView prompt = ViewBindings.findChildViewById(rootView, id);
      if (prompt == null) {
        break missingId;
      }

      // All five children were found; the cast throws ClassCastException if the root is not a
      // LinearLayout.
      return new LcpAuthenticationDialogBinding((LinearLayout) rootView, btnConfirm, btnHelp,
          passphraseInput, passphraseInputLayout, prompt);
    }
    // getResourceName turns the failed id into a package:type/entry name. Because prompt is
    // checked last, a message naming prompt means every other lookup has already succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
