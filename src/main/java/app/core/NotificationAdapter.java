/*
 * Turns a list of NotificationItem objects into list rows by inflating notification_view for each
 * position. Each row shows the date, the title and the body rendered from HTML. A non-empty
 * imageUrl is loaded by posting an ImageLoadTask to the main looper, and its ImageCallback fills
 * the row's image. An empty imageUrl hides the image area instead. Each row gets one random opaque
 * colour, used for its border, background, icon tint and both dividers.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.Random;

import core.NotificationItem;

public final class NotificationAdapter extends ArrayAdapter<NotificationItem> {
    public Context context;
    public int layoutId;
    public ArrayList<NotificationItem> notifications;

    public NotificationAdapter(Context ctx, ArrayList<NotificationItem> notifications) {
        super(ctx, R.layout.notification_view, notifications);
        context = ctx;
        layoutId = R.layout.notification_view;
        this.notifications = notifications;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        // The recycled view passed in is not reused: a fresh row is inflated on every call, so
        // each row starts from the layout's defaults.
        view = LayoutInflater.from(context).inflate(layoutId, null);

        RoundRectView layout = view.findViewById(R.id.notif_layout);
        View background = view.findViewById(R.id.background);
        ImageView imageView = view.findViewById(R.id.imageView);
        View verticalDivider = view.findViewById(R.id.vertical_divider);
        TextView date = view.findViewById(R.id.tvNotificationDate);
        TextView title = view.findViewById(R.id.tvNotificationTitle);
        TextView details = view.findViewById(R.id.tvNotificationBody);
        LinearLayout imageLayout = view.findViewById(R.id.image_layout);
        View horizontalDivider = view.findViewById(R.id.horizontal_divider);
        ImageView imageViewPopup = view.findViewById(R.id.ivNotificationImage);

        NotificationItem notification = notifications.get(position);
        date.setText(notification.date);
        title.setText(notification.title);
        details.setText(AppHelper.fromHtmlCompat(notification.body));

        String image = notification.imageUrl;
        // An empty string hides the image area; a null imageUrl would throw NullPointerException
        // at equals.
        if(!image.equals("")) {
            ImageCallback imageCallback = new ImageCallback(imageViewPopup);
            // Tagging the view keeps a strong reference to the callback, because Picasso holds
            // Targets only weakly and an unreferenced one could be collected before the bitmap
            // arrives.
            imageViewPopup.setTag(imageCallback);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            ImageLoadTask imageLoadTask = new ImageLoadTask(image, imageCallback);
            mainHandler.post(imageLoadTask);
        }
        else {
            imageLayout.setVisibility(View.GONE);
        }

        Random rnd = new Random();
        // Alpha is fixed at 255 and each channel is drawn from 0 to 255, so the colour is opaque
        // and changes on every getView call, even when the same row is redrawn.
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

        layout.setBorderColor(color);
        background.setBackgroundColor(color);
        imageView.setColorFilter(color);
        verticalDivider.setBackgroundColor(color);
        horizontalDivider.setBackgroundColor(color);

        return view;
    }
}
