/*
 * Binds the views of the fragment_msg_normal layout to typed fields. inflate creates the layout,
 * attaches it only on request, and passes it to bind. bind requires each id in turn, throws naming
 * the first one not found, and otherwise stores the root cast to RelativeLayout together with the
 * looked-up views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellatro.instayar.R;
import com.melledex.Views.AATextView;

public final class MsgNormalBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AATextView detail;

  @NonNull
  public final ImageView image;

  @NonNull
  public final FrameLayout ivClose;

  @NonNull
  public final AATextView openLink;

  @NonNull
  public final AATextView tvClose;

  private MsgNormalBinding(@NonNull RelativeLayout rootView, @NonNull AATextView detail,
      @NonNull ImageView image, @NonNull FrameLayout ivClose, @NonNull AATextView openLink,
      @NonNull AATextView tvClose) {
    this.rootView = rootView;
    this.detail = detail;
    this.image = image;
    this.ivClose = ivClose;
    this.openLink = openLink;
    this.tvClose = tvClose;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsgNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params without attaching; when attachToParent is true, parent must
    // be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_msg_normal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsgNormalBinding bind(@NonNull View rootView) {
    // Holds the name of the view being looked up, for the error message.
    String missingId;
    // A null lookup breaks out with missingId naming that view and skips the constructor.
    missingId: {
      missingId = "detail";
      AATextView detail = rootView.findViewById(R.id.detail);
      if (detail == null) {
        break missingId;
      }

      missingId = "image";
      ImageView image = rootView.findViewById(R.id.image);
      if (image == null) {
        break missingId;
      }

      missingId = "ivClose";
      FrameLayout ivClose = rootView.findViewById(R.id.iv_close);
      if (ivClose == null) {
        break missingId;
      }

      missingId = "openLink";
      AATextView openLink = rootView.findViewById(R.id.open_link);
      if (openLink == null) {
        break missingId;
      }

      missingId = "tvClose";
      AATextView tvClose = rootView.findViewById(R.id.tv_close);
      if (tvClose == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a RelativeLayout.
      return new MsgNormalBinding((RelativeLayout) rootView, detail, image, ivClose, openLink,
          tvClose);
    }
    // Reached only through a break; for example, a layout lacking the open_link view reports
    // openLink.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
