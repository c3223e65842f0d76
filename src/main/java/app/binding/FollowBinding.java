/*
 * Binds the views of the fragment_follow layout to typed fields in one pass. inflate creates the
 * layout without attaching it, adds it to the parent only on request, and hands it to bind. bind
 * looks up each required id in a fixed order and either builds the instance or throws, naming the
 * first id it cannot find. The root must be a ConstraintLayout because bind casts it, and the
 * fields are final, set once in the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.instayar.R;
import com.melledex.Views.AATextView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FollowBinding {
  /**
   * Kept private; callers reach the root only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AATextView auto;

  @NonNull
  public final ImageView autoImage;

  @NonNull
  public final AATextView btn;

  @NonNull
  public final AATextView description;

  @NonNull
  public final CircleImageView image;

  @NonNull
  public final ImageView imageMultiply;

  @NonNull
  public final AATextView info;

  @NonNull
  public final TextView infoMultiply;

  @NonNull
  public final ImageView ivGem;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final ImageView setting;

  @NonNull
  public final AATextView skip;

  /**
   * Reached only through bind, which has already checked every argument for null.
   */
  private FollowBinding(@NonNull ConstraintLayout rootView, @NonNull AATextView auto,
      @NonNull ImageView autoImage, @NonNull AATextView btn, @NonNull AATextView description,
      @NonNull CircleImageView image, @NonNull ImageView imageMultiply,
      @NonNull ImageView imageView10, @NonNull AATextView info, @NonNull TextView infoMultiply,
      @NonNull ImageView ivGem, @NonNull ProgressBar progressBar, @NonNull RecyclerView rv,
      @NonNull ImageView setting, @NonNull AATextView skip, @NonNull View view3) {
    this.rootView = rootView;
    this.auto = auto;
    this.autoImage = autoImage;
    this.btn = btn;
    this.description = description;
    this.image = image;
    this.imageMultiply = imageMultiply;
    this.info = info;
    this.infoMultiply = infoMultiply;
    this.ivGem = ivGem;
    this.progressBar = progressBar;
    this.rv = rv;
    this.setting = setting;
    this.skip = skip;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FollowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach set to false lets the parent supply layout params while
    // attachment is deferred; when attachToParent is true, parent must be non-null or addView
    // fails.
    View root = inflater.inflate(R.layout.fragment_follow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FollowBinding bind(@NonNull View rootView) {
    // Holds the name of the view being looked up, for the error message.
    String missingId;
    // Labeled block: a lookup that returns null breaks out with missingId still naming it,
    // skipping the constructor and falling through to the throw. If several views are absent, only
    // the first one in this order is reported.
    missingId: {
      missingId = "auto";
      AATextView auto = rootView.findViewById(R.id.auto);
      if (auto == null) {
        break missingId;
      }

      missingId = "autoImage";
      ImageView autoImage = rootView.findViewById(R.id.auto_image);
      if (autoImage == null) {
        break missingId;
      }

      missingId = "btn";
      AATextView btn = rootView.findViewById(R.id.btn);
      if (btn == null) {
        break missingId;
      }

      missingId = "description";
      AATextView description = rootView.findViewById(R.id.description);
      if (description == null) {
        break missingId;
      }

      missingId = "image";
      CircleImageView image = rootView.findViewById(R.id.image);
      if (image == null) {
        break missingId;
      }

      missingId = "imageMultiply";
      ImageView imageMultiply = rootView.findViewById(R.id.imageMultiply);
      if (imageMultiply == null) {
        break missingId;
      }

      missingId = "imageView10";
      // Required like the others: a layout without imageView10 also makes bind throw, even though
      // it is only handed to the constructor.
      ImageView imageView10 = rootView.findViewById(R.id.imageView10);
      if (imageView10 == null) {
        break missingId;
      }

      missingId = "info";
      AATextView info = rootView.findViewById(R.id.info);
      if (info == null) {
        break missingId;
      }

      missingId = "infoMultiply";
      TextView infoMultiply = rootView.findViewById(R.id.info_multiply);
      if (infoMultiply == null) {
        break missingId;
      }

      missingId = "ivGem";
      ImageView ivGem = rootView.findViewById(R.id.iv_gem);
      if (ivGem == null) {
        break missingId;
      }

      missingId = "progressBar";
      ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
      if (progressBar == null) {
        break missingId;
      }

      missingId = "rv";
      RecyclerView rv = rootView.findViewById(R.id.rv);
      if (rv == null) {
        break missingId;
      }

      missingId = "setting";
      ImageView setting = rootView.findViewById(R.id.setting);
      if (setting == null) {
        break missingId;
      }

      missingId = "skip";
      AATextView skip = rootView.findViewById(R.id.skip);
      if (skip == null) {
        break missingId;
      }

      missingId = "view3";
      // view3 is looked up last, so a missing view3 is reported only when every view before it was
      // found.
      View view3 = rootView.findViewById(R.id.view3);
      if (view3 == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout; any other root type raises
      // ClassCastException here, after all ids were found.
      return new FollowBinding((ConstraintLayout) rootView, auto, autoImage, btn, description,
          image, imageMultiply, imageView10, info, infoMultiply, ivGem, progressBar, rv, setting,
          skip, view3);
    }
    // Reached only through a break; for example, if the btn view is absent, the message ends with
    // btn.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
