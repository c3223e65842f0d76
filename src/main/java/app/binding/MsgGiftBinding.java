/*
 * Binds the views of the fragment_msg_gift layout to typed fields. inflate creates the layout,
 * attaches it to the parent only when asked, and passes it to bind. bind checks every required id
 * in a fixed order and either returns a filled instance or throws, naming the first id not found.
 * The root is cast to LinearLayout, so the layout's top view must be of that type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellatro.instayar.R;
import com.melledex.Views.AATextView;

public final class MsgGiftBinding {
  /**
   * Private; callers get the root through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AATextView btn;

  @NonNull
  public final AATextView detailGreenGem;

  @NonNull
  public final AATextView detailRedGem;

  @NonNull
  public final AATextView giftDetail;

  @NonNull
  public final RelativeLayout rlGift;

  @NonNull
  public final RelativeLayout rlGreenGem;

  @NonNull
  public final RelativeLayout rlRedGem;

  /**
   * Only bind calls this, after every argument has been checked for null; the frame layouts and
   * the two red images are checked but not stored.
   */
  private MsgGiftBinding(@NonNull LinearLayout rootView, @NonNull AATextView btn,
      @NonNull AATextView detailGreenGem, @NonNull AATextView detailRedGem,
      @NonNull FrameLayout flGreen, @NonNull FrameLayout flRed, @NonNull FrameLayout flRedCoin,
      @NonNull AATextView giftDetail, @NonNull ImageView ivGemRed, @NonNull ImageView ivLikeRed,
      @NonNull RelativeLayout rlGift, @NonNull RelativeLayout rlGreenGem,
      @NonNull RelativeLayout rlRedGem) {
    this.rootView = rootView;
    this.btn = btn;
    this.detailGreenGem = detailGreenGem;
    this.detailRedGem = detailRedGem;
    this.giftDetail = giftDetail;
    this.rlGift = rlGift;
    this.rlGreenGem = rlGreenGem;
    this.rlRedGem = rlRedGem;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsgGiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attach stays false; when attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_msg_gift, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsgGiftBinding bind(@NonNull View rootView) {
    // Holds the name of the view being looked up, for the error message.
    String missingId;
    // Each null lookup breaks out of this block with missingId naming it, which skips the
    // constructor call and reaches the throw.
    missingId: {
      missingId = "btn";
      AATextView btn = rootView.findViewById(R.id.btn);
      if (btn == null) {
        break missingId;
      }

      missingId = "detailGreenGem";
      AATextView detailGreenGem = rootView.findViewById(R.id.detail_green_gem);
      if (detailGreenGem == null) {
        break missingId;
      }

      missingId = "detailRedGem";
      AATextView detailRedGem = rootView.findViewById(R.id.detail_red_gem);
      if (detailRedGem == null) {
        break missingId;
      }

      // The frame layouts and red images must exist in the layout as well; a missing one makes
      // bind throw.
      missingId = "flGreen";
      FrameLayout flGreen = rootView.findViewById(R.id.fl_green);
      if (flGreen == null) {
        break missingId;
      }

      missingId = "flRed";
      FrameLayout flRed = rootView.findViewById(R.id.fl_red);
      if (flRed == null) {
        break missingId;
      }

      missingId = "flRedCoin";
      FrameLayout flRedCoin = rootView.findViewById(R.id.fl_red_coin);
      if (flRedCoin == null) {
        break missingId;
      }

      missingId = "giftDetail";
      AATextView giftDetail = rootView.findViewById(R.id.gift_detail);
      if (giftDetail == null) {
        break missingId;
      }

      missingId = "ivGemRed";
      ImageView ivGemRed = rootView.findViewById(R.id.iv_gem_red);
      if (ivGemRed == null) {
        break missingId;
      }

      missingId = "ivLikeRed";
      ImageView ivLikeRed = rootView.findViewById(R.id.iv_like_red);
      if (ivLikeRed == null) {
        break missingId;
      }

      missingId = "rlGift";
      RelativeLayout rlGift = rootView.findViewById(R.id.rl_gift);
      if (rlGift == null) {
        break missingId;
      }

      missingId = "rlGreenGem";
      RelativeLayout rlGreenGem = rootView.findViewById(R.id.rl_green_gem);
      if (rlGreenGem == null) {
        break missingId;
      }

      missingId = "rlRedGem";
      RelativeLayout rlRedGem = rootView.findViewById(R.id.rl_red_gem);
      if (rlRedGem == null) {
        break missingId;
      }

      // Casting to LinearLayout fails with ClassCastException if the root is any other view type.
      return new MsgGiftBinding((LinearLayout) rootView, btn, detailGreenGem, detailRedGem, flGreen,
          flRed, flRedCoin, giftDetail, ivGemRed, ivLikeRed, rlGift, rlGreenGem, rlRedGem);
    }
    // Reached only through a break; for example, a layout without the gift_detail view gives a
    // message ending in giftDetail.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
