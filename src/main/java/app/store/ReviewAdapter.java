/*
 * Binds Review items into recycler rows that show reviewer name, review text, star rating and a
 * reformatted date. bindViewHolder parses the rating as a decimal and the timestamp with a fixed
 * input pattern, falling back to zero stars or an empty date when either cannot be read.
 * createViewHolder inflates the layout that ReviewViewHolder expects, and isViewType limits the
 * adapter to Review items.
 */
package app.store;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sr_plus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import adapter.RecyclerAdapterBase;
import adapter.ViewHolderBase;

public final class ReviewAdapter extends RecyclerAdapterBase {
   /**
    * Row layout that createViewHolder inflates; ReviewViewHolder looks up its four views in it.
    */
   public int layoutId = R.layout.review_1;

   @Override
   public final void bindViewHolder(ViewHolderBase viewHolder, Object item) {
      ReviewViewHolder holder = (ReviewViewHolder)viewHolder;
      Review review = (Review)item;
      holder.nameText.setText(review.customerName);
      holder.reviewText.setText(review.review);

      BigDecimal rating;
      try {
         // e.g. "3.5" gives three and a half stars; text that is not a number gives zero stars.
         rating = new BigDecimal(review.rating);
      } catch (Exception e) {
         rating = BigDecimal.ZERO;
      }

      holder.ratingBar.setRating(rating.floatValue());

      String formattedDate;
      try {
         // The stored date has to match year-month-day hour:minute:second; it is printed again as
         // day, short month name and year, with the month name in the device's default locale.
         SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         Date date = inputFormat.parse(review.date);
         SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
         formattedDate = outputFormat.format(date);
      } catch (ParseException e) {
         e.printStackTrace();
         formattedDate = "";
      }

      holder.dateText.setText(formattedDate);
   }

   @Override
   public final boolean isViewType(Object item) {
      // bindViewHolder's cast to Review depends on this check.
      return item instanceof Review;
   }

   @Override
   public final ViewHolderBase createViewHolder(ViewGroup parent) {
      return new ReviewViewHolder(this.inflate(parent, this.layoutId));
   }

   public final class ReviewViewHolder extends ViewHolderBase<Review> {
      public RatingBar ratingBar;
      public TextView nameText;
      public TextView reviewText;
      public TextView dateText;

      public ReviewViewHolder(View view) {
         super(view);
         this.ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);
         this.nameText = (TextView)view.findViewById(R.id.tvCustomerName);
         this.reviewText = (TextView)view.findViewById(R.id.tvReview);
         this.dateText = (TextView)view.findViewById(R.id.tvReviewDate);
      }
   }
}
