/*
 * Shows one photo, decoded from the path in the launching intent, as a mirror collage inside a
 * square container. It can show a single view, a side-by-side pair, a stacked pair or four tiles,
 * and each tile is a TouchImageView holding a flipped copy of the same source bitmap. A fixed list
 * of ItemGroups built at startup chooses, by position, which arrangement and flips a mirror button
 * shows. Zoom and scroll changes on one tile are copied to the others with mirrored coordinates.
 * Colour effects go to whichever tiles are currently listed, and saving captures the container on
 * the main thread, writes it in a background task, then shows a result dialog. Layout and effect
 * taps feed a counter that periodically tries an interstitial ad.
 */
package com.ralretec.nature.photo.frames;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.ralretec.nature.photo.frames.custom.SquareRelativeLayout;
import com.ralretec.nature.photo.frames.custom.TouchImageView;
import com.ralretec.nature.photo.frames.model.ItemGroup;
import com.ralretec.nature.photo.frames.model.Transform;
import com.ralretec.nature.photo.frames.util.ColorMatrixFilters;
import com.ralretec.nature.photo.frames.util.FileStorage;
import com.ralretec.nature.photo.frames.util.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class MirrorActivity extends InterstitialAdActivity {
  /**
   * Intent extra key whose string value onCreate passes to BitmapFactory.decodeFile; the decoded
   * image is the only picture this screen works on.
   */
  public static String IMAGE_PATH_EXTRA = "mirror_image_path";

  /**
   * Decoded once in onCreate and shared: the single layout shows it directly, and flipBitmap
   * returns this same instance whenever both flips are 1.
   */
  Bitmap sourceBitmap;
  /**
   * Holds only the most recently started save, which is the one onDestroy checks and cancels.
   */
  SaveTask saveTask;
  HorizontalScrollView effectsScroll;
  HorizontalScrollView mirrorScroll;
  /**
   * Position in this list is the number a mirror button's tag must carry, since mirrorClick calls
   * layouts.get on it; createLayouts fills 22 entries, so valid tags run from 0 to 21.
   */
  List<ItemGroup> layouts = new ArrayList<ItemGroup>();
  /**
   * Tiles of the arrangement now on screen; showLayout empties it and the show methods refill it,
   * and effectClick filters only what it holds, so tiles inflated later do not inherit an earlier
   * effect.
   */
  List<ImageView> imageViews = new ArrayList<ImageView>();
  SquareRelativeLayout container;
  /**
   * Counts layout and effect taps for adjustClickCount; it starts at 0 and the initial showLayout
   * in onCreate already raises it to 1.
   */
  private int clickCount;

  /**
   * Maps one scroll coordinate onto a linked tile: a sync flip of 1 keeps it, any other value
   * mirrors it about 0.5, so an x of 0.3 becomes 0.7.
   */
  private float flipX(int flipX, PointF scroll) {
    return flipX == 1 ? scroll.x : 1 - scroll.x;
  }

  /**
   * Same rule as flipX on the vertical axis, e.g. with a flip of -1 a y of 0.25 becomes 0.75.
   */
  private float flipY(int flipY, PointF scroll) {
    return flipY == 1 ? scroll.y : 1 - scroll.y;
  }

  /**
   * Builds the 22 groups in the order mirrorClick expects: position 0 is the single view, 1 to 9
   * have group index 1, 10 to 17 group index 2 and 18 to 21 group index 3. Each Transform holds
   * four values of 1 or -1; applyTransform passes its getFlipX and getFlipY to flipBitmap, while
   * applyAndLink passes getSyncFlipX and getSyncFlipY to flipX and flipY.
   */
  private void createLayouts() {
    // The single layout never reads this transform; showLayout puts sourceBitmap straight into its
    // one view.
    ItemGroup s0 = new ItemGroup(0);
    s0.addItem(createTransform(1,  1,  1, 1));
    layouts.add(s0);

    ItemGroup h1 = new ItemGroup(1);
    h1.addItem(createTransform(1,   1, -1, 1));
    h1.addItem(createTransform(-1,  1, -1, 1));
    layouts.add(h1);

    ItemGroup h3 = new ItemGroup(1);
    h3.addItem(createTransform(-1,  1,  1, 1));
    h3.addItem(createTransform(-1,  1,  1, 1));
    layouts.add(h3);

    ItemGroup h4 = new ItemGroup(1);
    h4.addItem(createTransform(1,  1,  1, 1));
    h4.addItem(createTransform(1,  1,  1, 1));
    layouts.add(h4);

    ItemGroup h5 = new ItemGroup(1);
    h5.addItem(createTransform(-1, 1, -1, 1));
    h5.addItem(createTransform(1,  1, -1, 1));
    layouts.add(h5);

    ItemGroup h6 = new ItemGroup(1);
    h6.addItem(createTransform(1,  1,  1, 1));
    h6.addItem(createTransform(1, -1,  1, 1));
    layouts.add(h6);

    ItemGroup h7 = new ItemGroup(1);
    h7.addItem(createTransform(-1, -1, -1, 1));
    h7.addItem(createTransform(1,   1, -1, 1));
    layouts.add(h7);

    ItemGroup h8 = new ItemGroup(1);
    h8.addItem(createTransform(1,   1, -1, 1));
    h8.addItem(createTransform(-1, -1, -1, 1));
    layouts.add(h8);

    ItemGroup h9 = new ItemGroup(1);
    h9.addItem(createTransform(-1, -1, -1, 1));
    h9.addItem(createTransform(1,  -1, -1, 1));
    layouts.add(h9);

    ItemGroup h10 = new ItemGroup(1);
    h10.addItem(createTransform(-1, -1, 1, 1));
    h10.addItem(createTransform(-1, -1, 1, 1));
    layouts.add(h10);

    ItemGroup v1 = new ItemGroup(2);
    v1.addItem(createTransform(1,  1,  1, -1));
    v1.addItem(createTransform(1, -1,  1, -1));
    layouts.add(v1);

    ItemGroup v2 = new ItemGroup(2);
    v2.addItem(createTransform(1,  1,  1, 1));
    v2.addItem(createTransform(1,  1,  1, 1));
    layouts.add(v2);

    ItemGroup v3 = new ItemGroup(2);
    v3.addItem(createTransform(1, -1,  1, 1));
    v3.addItem(createTransform(1, -1,  1, 1));
    layouts.add(v3);

    ItemGroup v4 = new ItemGroup(2);
    v4.addItem(createTransform(1,  1,  1, -1));
    v4.addItem(createTransform(-1, -1, 1, -1));
    layouts.add(v4);

    ItemGroup v5 = new ItemGroup(2);
    v5.addItem(createTransform(-1,  1, 1, -1));
    v5.addItem(createTransform(1,  -1, 1, -1));
    layouts.add(v5);

    ItemGroup v6 = new ItemGroup(2);
    v6.addItem(createTransform(-1,  1, 1, 1));
    v6.addItem(createTransform(-1,  1, 1, 1));
    layouts.add(v6);

    ItemGroup v8 = new ItemGroup(2);
    v8.addItem(createTransform(-1, -1, 1, 1));
    v8.addItem(createTransform(-1, -1, 1, 1));
    layouts.add(v8);

    ItemGroup v9 = new ItemGroup(2);
    v9.addItem(createTransform(1, -1,  1, 1));
    v9.addItem(createTransform(1, -1,  1, 1));
    layouts.add(v9);

    // For four-tile groups only each transform's bitmap flips are used; scroll syncing goes
    // through linkViews, which applies its own fixed mirror mapping and ignores the sync values.
    ItemGroup q1 = new ItemGroup(3);
    q1.addItem(createTransform(1, 1, -1, -1));
    q1.addItem(createTransform(1, 1, -1, -1));
    q1.addItem(createTransform(1, 1, -1, -1));
    q1.addItem(createTransform(1, 1, -1, -1));
    layouts.add(q1);

    ItemGroup q2 = new ItemGroup(3);
    q2.addItem(createTransform(1,  1, -1, -1));
    q2.addItem(createTransform(-1, 1, -1, -1));
    q2.addItem(createTransform(1,  1, -1, -1));
    q2.addItem(createTransform(-1, 1, -1, -1));
    layouts.add(q2);

    ItemGroup q4 = new ItemGroup(3);
    q4.addItem(createTransform(-1, 1, -1, -1));
    q4.addItem(createTransform(1,  1, -1, -1));
    q4.addItem(createTransform(-1, 1, -1, -1));
    q4.addItem(createTransform(1,  1, -1, -1));
    layouts.add(q4);

    ItemGroup q6 = new ItemGroup(3);
    q6.addItem(createTransform(1,  1, -1, -1));
    q6.addItem(createTransform(-1, 1, -1, -1));
    q6.addItem(createTransform(-1, 1, -1, -1));
    q6.addItem(createTransform(1,  1, -1, -1));
    layouts.add(q6);
  }

  /**
   * Tints each effect button with its filter so the strip previews the result; button effectN
   * shows the filter effectClick applies for tag N - 1, e.g. effect2 and tag 1 are both grayscale.
   */
  private void setupEffectButtons(){
    ColorMatrixFilters.applyIdentity((ImageButton) findViewById(R.id.effect1));
    ColorMatrixFilters.applyGrayscale((ImageButton) findViewById(R.id.effect2));
    ColorMatrixFilters.applySepia((ImageButton) findViewById(R.id.effect3));
    ColorMatrixFilters.applyHighlightFade((ImageButton) findViewById(R.id.effect4));
    ColorMatrixFilters.applyExtremeContrast((ImageButton) findViewById(R.id.effect5));
    ColorMatrixFilters.applyMidContrast((ImageButton) findViewById(R.id.effect6));
    ColorMatrixFilters.applyDoubleGain((ImageButton) findViewById(R.id.effect7));
    ColorMatrixFilters.applyLiftShadows((ImageButton) findViewById(R.id.effect8));
    ColorMatrixFilters.applyInvertedTint((ImageButton) findViewById(R.id.effect9));
    ColorMatrixFilters.applyNegativeWarm((ImageButton) findViewById(R.id.effect10));
    ColorMatrixFilters.applyWarmContrast((ImageButton) findViewById(R.id.effect11));
    ColorMatrixFilters.applyInvertedLuminance((ImageButton) findViewById(R.id.effect12));
    ColorMatrixFilters.applyBlueShift((ImageButton) findViewById(R.id.effect13));
    ColorMatrixFilters.applySilhouette((ImageButton) findViewById(R.id.effect14));
    ColorMatrixFilters.applyVividBoost((ImageButton) findViewById(R.id.effect15));
    ColorMatrixFilters.applyWarmBoost((ImageButton) findViewById(R.id.effect16));
    ColorMatrixFilters.applyCoolBoost((ImageButton) findViewById(R.id.effect17));
    ColorMatrixFilters.applyContrastBoost((ImageButton) findViewById(R.id.effect18));
    ColorMatrixFilters.applyFadedTone((ImageButton) findViewById(R.id.effect19));
    ColorMatrixFilters.applyPastel((ImageButton) findViewById(R.id.effect20));
    ColorMatrixFilters.applyMutedTone((ImageButton) findViewById(R.id.effect21));
    ColorMatrixFilters.applyLowSaturation((ImageButton) findViewById(R.id.effect22));
    ColorMatrixFilters.applyDarkShadow((ImageButton) findViewById(R.id.effect23));
  }

  // Every fifth click tries to show an ad; if none was shown, the next click tries again.
  private void adjustClickCount() {
    // Because the initial layout is already counted, the first try falls on the fourth user tap
    // (count 5), then every fifth count after that.
    if (clickCount % 5 == 0) {
      if (!showIfLoaded()) {
        clickCount--;
      }
    }
  }

  /**
   * This runs in SaveTask.onPreExecute and captures the container as currently drawn, including
   * zoom, scroll and the applied effect.
   */
  private Bitmap captureMirrorImage() {
    Bitmap bitmap;
    try {
      bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
    } catch (OutOfMemoryError e) {
      // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, so the retry needs half the
      // memory; an OutOfMemoryError from this second attempt is not caught.
      bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.RGB_565);
    }
    Canvas canvas = new Canvas(bitmap);
    container.draw(canvas);
    return bitmap;
  }

  /**
   * Returns the input itself when both flags are 1, so no copy is made. Otherwise it builds a new
   * bitmap through a scale matrix, where -1 on x mirrors left to right and -1 on y mirrors top to
   * bottom; with both -1 the two scales add up to a 180-degree turn.
   */
  public Bitmap flipBitmap(Bitmap bitmap, int flipx, int flipy) {
    Log.e("flip", flipx+ ":"+ flipy);
    if(flipx == 1 && flipy == 1) {
      return bitmap;
    }
    Matrix matrix = new Matrix();
    if(flipy == -1) {
      matrix.preScale(1.0f, -1.0f);
    }
    if(flipx == -1) {
      matrix.preScale(-1.0f, 1.0f);
    }
    // The final true turns on filtering while the matrix is applied; pure plus or minus 1 scales
    // keep the source width and height.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }

  public Transform createTransform(int flipx, int flipy, int flipTransX, int flipTransY){
    return new Transform(flipx, flipy, flipTransX, flipTransY);
  }

  /**
   * Keeps four tiles in step: when one reports a change, its zoom goes to the others and its
   * scroll is mirrored per pair. The mapping treats view 2 as the x mirror of view 1, view 3 as
   * the y mirror and view 4 as both. So a scroll of (0.2, 0.3) on view 1 puts view 2 at (0.8,
   * 0.3), view 3 at (0.2, 0.7) and view 4 at (0.8, 0.7).
   */
  public void linkViews(final TouchImageView view1, final TouchImageView view2,
      final TouchImageView view3, final TouchImageView view4) {
    // View 1's listener is always registered, but each target is only updated while it holds a
    // drawable.
    view1.setOnTouchImageViewListener(new TouchImageView.TouchImageViewListener() {
      @Override
      public void onChanged() {
        PointF scroll = view1.getScrollPosition();
        float scale = view1.getCurrentZoom();
        if (view2.getDrawable() != null) {
          view2.setZoom(scale);
          view2.setScrollPosition(1-scroll.x, scroll.y);
        }
        if (view3.getDrawable() != null) {
          view3.setZoom(scale);
          view3.setScrollPosition(scroll.x, 1-scroll.y);
        }
        if (view4.getDrawable() != null) {
          view4.setZoom(scale);
          view4.setScrollPosition(1-scroll.x, 1-scroll.y);
        }
      }
    });
    // Views 2 to 4 get a listener only if they already hold a drawable when this runs, so callers
    // must set their bitmaps first.
    if (view2.getDrawable() != null) {
      view2.setOnTouchImageViewListener(new TouchImageView.TouchImageViewListener() {
        @Override
        public void onChanged() {
          PointF scroll = view2.getScrollPosition();
          float scale = view2.getCurrentZoom();
          if (view1.getDrawable() != null) {
            view1.setZoom(scale);
            view1.setScrollPosition(1-scroll.x, scroll.y);
          }
          if (view3.getDrawable() != null) {
            view3.setZoom(scale);
            // Views 2 and 3 differ on both axes, so both coordinates are mirrored, while view 4
            // shares view 2's x and only y is mirrored.
            view3.setScrollPosition(1-scroll.x, 1-scroll.y);
          }
          if (view4.getDrawable() != null) {
            view4.setZoom(scale);
            view4.setScrollPosition(scroll.x, 1-scroll.y);
          }
        }
      });
    }

    if (view3.getDrawable() != null) {
      view3.setOnTouchImageViewListener(new TouchImageView.TouchImageViewListener() {
        @Override
        public void onChanged() {
          PointF scroll = view3.getScrollPosition();
          float scale = view3.getCurrentZoom();
          if (view1.getDrawable() != null) {
            view1.setZoom(scale);
            view1.setScrollPosition(scroll.x, 1-scroll.y);
          }
          if (view2.getDrawable() != null) {
            view2.setZoom(scale);
            view2.setScrollPosition(1-scroll.x, 1-scroll.y);
          }
          if (view4.getDrawable() != null) {
            view4.setZoom(scale);
            view4.setScrollPosition(1-scroll.x, scroll.y);
          }
        }
      });
    }

    if (view4.getDrawable() != null) {
      view4.setOnTouchImageViewListener(new TouchImageView.TouchImageViewListener() {
        @Override
        public void onChanged() {
          PointF scroll = view4.getScrollPosition();
          float scale = view4.getCurrentZoom();
          if (view1.getDrawable() != null) {
            view1.setZoom(scale);
            view1.setScrollPosition(1-scroll.x, 1-scroll.y);
          }
          if (view2.getDrawable() != null) {
            view2.setZoom(scale);
            view2.setScrollPosition(scroll.x, 1-scroll.y);
          }
          if (view3.getDrawable() != null) {
            view3.setZoom(scale);
            view3.setScrollPosition(1-scroll.x, scroll.y);
          }
        }
      });
    }
  }

  /**
   * Gives the view its own flipped bitmap, replacing what it showed; with flips of 1 and 1 this is
   * sourceBitmap itself.
   */
  public void applyTransform(TouchImageView view, Transform t) {
    Bitmap flip = flipBitmap(sourceBitmap, t.getFlipX(), t.getFlipY());
    view.setImageBitmap(flip);
  }

  /**
   * Registers one listener on view that pushes its zoom and scroll to every view in others. The
   * touched view's own transform supplies the sync flips, so in a pair each direction can mirror
   * differently.
   */
  public void applyAndLink(final TouchImageView view, final Transform t,
      final TouchImageView... others) {
    view.setOnTouchImageViewListener(new TouchImageView.TouchImageViewListener() {
      @Override
      public void onChanged() {
        float scale = view.getCurrentZoom();
        PointF curScroll = view.getScrollPosition();
        for(TouchImageView iv : others) {
          iv.setZoom(scale);
          // Example: with sync flips of -1 and 1 and a scroll of (0.1, 0.4), each other view is
          // set to (0.9, 0.4).
          iv.setScrollPosition(flipX(t.getSyncFlipX(), curScroll), flipY(t.getSyncFlipY(), curScroll));
        }
      }
    });
  }

  /**
   * Switches the container by group index: 0 is the single view, 1 or 2 a pair and 3 four tiles.
   * Clearing imageViews first means later effects reach only the new tiles.
   */
  public void showLayout(final ItemGroup group) {
    LayoutInflater inflater = LayoutInflater.from(this);
    imageViews.clear();
    if(group.getIndex() == 0) {
      // Removing the old views before inflating keeps one arrangement in the container; the pair
      // and four-tile paths do the same themselves.
      container.removeAllViews();
      inflater.inflate(R.layout.layout_mirror_single, container, true);
      TouchImageView iv = (TouchImageView) findViewById(R.id.iv1_1);
      iv.setImageBitmap(sourceBitmap);
      imageViews.add(iv);
    }
    else if(group.getIndex() == 1 || group.getIndex() == 2) {
      showDoubleLayout(group);
    }
    else if(group.getIndex() == 3) {
      showQuadLayout(group);
    }
    // Every call counts as a tap for the ad rule, including the initial one from onCreate.
    clickCount++;
    adjustClickCount();
  }

  /**
   * Inflates the side-by-side layout for group index 1 and the stacked one otherwise. It then
   * gives each tile the flipped bitmap of its transform and links it to the other. Only the first
   * two transforms are read, and a tile without one gets no listener.
   */
  public void showDoubleLayout(final ItemGroup group) {
    container.removeAllViews();
    LayoutInflater inflater = LayoutInflater.from(this);
    View mainView = inflater.inflate(
        group.getIndex() == 1 ? R.layout.layout_mirror_double_horizontal
            : R.layout.layout_mirror_double_vertical, container, true);
    final TouchImageView iv1 = (TouchImageView) mainView.findViewById(R.id.iv2_1);
    final TouchImageView iv2 = (TouchImageView) mainView.findViewById(R.id.iv2_2);
    // These unflipped images remain only where the group has no transform for that position;
    // applyTransform replaces them otherwise.
    iv1.setImageBitmap(sourceBitmap);
    iv2.setImageBitmap(sourceBitmap);
    List<Transform> transforms = group.getItems();
    for(int i =0; i< transforms.size();i++) {
      Transform t = transforms.get(i);
      if(i == 0) {
        applyTransform(iv1, t);
        applyAndLink(iv1, t, iv2);
      } else if(i == 1) {
        applyTransform(iv2, t);
        applyAndLink(iv2, t, iv1);
      }
    }
    imageViews.add(iv1);
    imageViews.add(iv2);
  }

  /**
   * Fills all four tiles, flips each by the transform at the same position, then calls linkViews
   * once. The bitmaps must be set before linking because linkViews checks each view's drawable to
   * decide whether to register its listener.
   */
  public void showQuadLayout(final ItemGroup group) {
    container.removeAllViews();
    LayoutInflater inflater = LayoutInflater.from(this);
    View mainView = inflater.inflate(R.layout.layout_mirror_quad, container, true);
    final TouchImageView iv1 = (TouchImageView) mainView.findViewById(R.id.iv4_1);
    final TouchImageView iv2 = (TouchImageView) mainView.findViewById(R.id.iv4_2);
    final TouchImageView iv3 = (TouchImageView) mainView.findViewById(R.id.iv4_3);
    final TouchImageView iv4 = (TouchImageView) mainView.findViewById(R.id.iv4_4);
    iv1.setImageBitmap(sourceBitmap);
    iv2.setImageBitmap(sourceBitmap);
    iv3.setImageBitmap(sourceBitmap);
    iv4.setImageBitmap(sourceBitmap);
    List<Transform> transforms = group.getItems();
    for(int i =0; i< transforms.size();i++) {
      Transform t = transforms.get(i);
      if(i == 0) {
        applyTransform(iv1, t);
      } else if(i == 1) {
        applyTransform(iv2, t);
      } else if(i == 2) {
        applyTransform(iv3, t);
      } else if(i == 3) {
        applyTransform(iv4, t);
      }
    }
    linkViews(iv1, iv2, iv3, iv4);
    imageViews.add(iv1);
    imageViews.add(iv2);
    imageViews.add(iv3);
    imageViews.add(iv4);
  }

  /**
   * The tag is parsed as an int, so a button without a numeric string tag throws. Tags 0 to 22
   * choose a filter, and any other number changes nothing but still counts as a tap. The filter
   * goes to every listed tile, so mirrored tiles stay alike.
   */
  public void effectClick(View v){
    String str = (String)v.getTag();
    int selected = Integer.parseInt(str);
    if (selected == 0){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyIdentity(iv);
      }
    } else if ( selected == 1){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyGrayscale(iv);
      }
    } else if ( selected == 2){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applySepia(iv);
      }
    } else if ( selected == 3){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyHighlightFade(iv);
      }
    } else if ( selected == 4){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyExtremeContrast(iv);
      }
    } else if ( selected == 5){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyMidContrast(iv);
      }
    } else if ( selected == 6){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyDoubleGain(iv);
      }
    } else if ( selected == 7){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyLiftShadows(iv);
      }
    } else if ( selected == 8){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyInvertedTint(iv);
      }
    } else if ( selected == 9){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyNegativeWarm(iv);
      }
    } else if ( selected == 10){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyWarmContrast(iv);
      }
    } else if ( selected == 11){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyInvertedLuminance(iv);
      }
    } else if ( selected == 12){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyBlueShift(iv);
      }
    } else if ( selected == 13){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applySilhouette(iv);
      }
    } else if ( selected == 14){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyVividBoost(iv);
      }
    } else if ( selected == 15){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyWarmBoost(iv);
      }
    } else if ( selected == 16){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyCoolBoost(iv);
      }
    } else if ( selected == 17){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyContrastBoost(iv);
      }
    } else if ( selected == 18){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyFadedTone(iv);
      }
    } else if ( selected == 19){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyPastel(iv);
      }
    } else if ( selected == 20){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyMutedTone(iv);
      }
    } else if ( selected == 21){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyLowSaturation(iv);
      }
    } else if ( selected == 22){
      for(ImageView iv : imageViews) {
        ColorMatrixFilters.applyDarkShadow(iv);
      }
    }
    clickCount++;
    adjustClickCount();
  }

  /**
   * Not cancelable, so the user must choose: Yes opens GalleryActivity and finishes this screen,
   * No goes through onBackPressed.
   */
  public void showSavedDialog(){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(false);
    builder.setTitle("Image Saved Successfully!");
    builder.setMessage("Do You Want To See Your Creations?");
    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        startActivity(new Intent(MirrorActivity.this,GalleryActivity.class));
        finish();
      }
    });
    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        onBackPressed();
      }
    });
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  /**
   * Runs one save: capture and progress dialog on the main thread first, then the file write in
   * the background, then the media scan and result on the main thread. Its progressDialog field is
   * also read by onDestroy.
   */
  private class SaveTask extends AsyncTask<Void, Void, String> {
    Dialog progressDialog;
    Bitmap captured;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = ProgressDialogHelper.createProgressDialog(MirrorActivity.this);
      progressDialog.show();
      // Views are drawn on the main thread; only the file is written in the background.
      captured = captureMirrorImage();
    }

    @Override
    protected String doInBackground(Void... params) {
      // The returned string reaches onPostExecute as imagePath for the media scan.
      return FileStorage.saveBitmap(ImageSource.GALLERY, captured, MirrorActivity.this);
    }

    @Override
    protected void onPostExecute(String imagePath) {
      super.onPostExecute(imagePath);
      progressDialog.dismiss();
      FileStorage.scanMediaFile(MirrorActivity.this, imagePath);
      // showSavedDialog runs from the ad's close callback when showInterstitial returns true, and
      // directly when it returns false.
      boolean ret = showInterstitial(new OnAdClosedListener() {
        @Override
        public void onAdClosed() {
          showSavedDialog();
        }
      });
      if (!ret) {
        showSavedDialog();
      }
    }
  }

  /**
   * The tag is the index into layouts, so it must be a numeric string from 0 to 21.
   */
  public void mirrorClick(View v){
    String str = (String)v.getTag();
    int selected = Integer.parseInt(str);
    showLayout(layouts.get(selected));
  }

  @Override
  public void onBackPressed() {
    // Only delegates; the No button of showSavedDialog relies on it to leave the screen.
    super.onBackPressed();
  }

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mirror);
    loadBanner((AdView)findViewById(R.id.adView));
    effectsScroll = (HorizontalScrollView)findViewById(R.id.effects_scroll);
    mirrorScroll = (HorizontalScrollView)findViewById(R.id.mirror_scroll);
    getSupportActionBar().hide();
    String imagePath = getIntent().getStringExtra(IMAGE_PATH_EXTRA);
    // BitmapFactory.decodeFile returns null when the path cannot be decoded.
    sourceBitmap = BitmapFactory.decodeFile(imagePath);
    // The container must be found and createLayouts run before showLayout(layouts.get(0)), which
    // inflates into it and reads the list.
    container = (SquareRelativeLayout) findViewById(R.id.mirror_container);
    createLayouts();
    showLayout(layouts.get(0));
    setupEffectButtons();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // After cancel, AsyncTask does not call onPostExecute, so no dialog or ad is shown for a
    // destroyed activity, and the progress dialog is dismissed here instead.
    if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
      saveTask.cancel(true);
      // execute runs onPreExecute synchronously on the main thread, so by the time onDestroy sees
      // RUNNING the dialog has been created.
      saveTask.progressDialog.dismiss();
    }
  }

  /**
   * Handles the bottom bar: the effects and mirror buttons each toggle their own strip and hide
   * the other. The save button starts a new SaveTask on every tap, and only the latest is kept in
   * saveTask.
   */
  public void onbottomlayot(View v) {
    switch (v.getId()) {
    case R.id.effectbtn_layout:
      mirrorScroll.setVisibility(View.GONE);
      effectsScroll.setVisibility(effectsScroll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
      break;
    case R.id.mirrorbtn_layout:
      effectsScroll.setVisibility(View.GONE);
      mirrorScroll.setVisibility(mirrorScroll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
      break;
    case R.id.savebtn_layout:
      saveTask = new SaveTask();
      saveTask.execute();
      break;
    }
  }
}
