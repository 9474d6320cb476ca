/*
 * Supplies images for HTML text shown in a TextView, loading each image source asynchronously with
 * Picasso. getDrawable returns an empty PicassoDrawable at once and registers it as Picasso's
 * target, so the HTML lays out before any image exists. When the bitmap arrives, the drawable
 * takes on its size and the TextView's text is set again so the layout is rebuilt around the real
 * image. The context supplies the resources used to wrap each bitmap.
 */
package app.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.sr_plus.R;

public final class HtmlImageGetter implements Html.ImageGetter {
   public Context context;
   public TextView textView;

   @Override
   public final Drawable getDrawable(String source) {
      PicassoDrawable drawable = new PicassoDrawable();
      Picasso picasso = Picasso.get();
      RequestCreator request = picasso.load(source);
      request.placeholder(R.drawable.image_placeholder);
      request.into(drawable);
      return drawable;
   }

   public HtmlImageGetter(Context context, TextView textView) {
      this.context = context;
      this.textView = textView;
   }

   // Empty drawable handed to Html; it takes the loaded bitmap's size and redraws the text once Picasso delivers it
   public final class PicassoDrawable extends BitmapDrawable implements Target {
      public Drawable loadedDrawable;

      @Override
      public final void onPrepareLoad(Drawable placeHolderDrawable) {
      }

      /**
       * On failure the drawable keeps zero bounds and nothing to draw, so the image takes no space
       * in the text.
       */
      @Override
      public final void onBitmapFailed(Exception e, Drawable errorDrawable) {
      }

      @Override
      public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
         // Wrapping with the context's resources lets the intrinsic size follow screen density;
         // both the inner drawable and this wrapper get that size, because the text lays out by
         // the wrapper's bounds.
         this.loadedDrawable = new BitmapDrawable(HtmlImageGetter.this.context.getResources(), bitmap);
         Drawable drawable = this.loadedDrawable;
         drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), this.loadedDrawable.getIntrinsicHeight());
         this.setBounds(0, 0, drawable.getIntrinsicWidth(), this.loadedDrawable.getIntrinsicHeight());
         // Setting the same text again makes the TextView re-measure with the new bounds; with a
         // null textView this refresh is skipped.
         if (HtmlImageGetter.this.textView != null) {
            TextView view = HtmlImageGetter.this.textView;
            view.setText(view.getText());
         }

      }

      @Override
      public final void draw(Canvas canvas) {
         // Before the bitmap arrives there is nothing to draw, so the image area stays blank.
         if (this.loadedDrawable != null) {
            this.loadedDrawable.draw(canvas);
         }

      }
   }
}
