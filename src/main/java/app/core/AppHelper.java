/*
 * Static helpers shared by the app's screens, plus process-wide session state (username, password,
 * currentUser, newsPanels) that logout resets before restartApp kills the process. Server
 * responses go into showRechargePopup, which uses the status field to pick a colour, icon and
 * title, and through getNotificationSoundUri a sound. encryptString and decryptString are a
 * matched AES/CBC pair: saveLoginCredentials stores values through the first, and the second
 * reverses them by reading the IV back from the front of the Base64 payload. The other methods
 * validate input formats, load images through Glide and inspect Uris and packages, and the last
 * group forwards under other names to the methods above.
 */
package app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.anupkumarpanwar.scratchview.ScratchView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fennotro.AppConstants;
import com.fennotro.data.ElectricityProvider;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.Operator;
import com.fennotro.data.User;
import com.razorpay.Checkout;
import com.sr_plus.R;
import core.ApiUrls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppHelper {

    /**
     * Plain-text credentials held in memory for the running session; logout resets both to empty
     * strings.
     */
    public static String username = "", password = "";

    /**
     * Logged-in user; logout replaces it with a fresh User, and this class never sets it to null.
     */
    public static User currentUser = new User();

    /**
     * logout assigns a new list rather than clearing this one, so code still holding the old
     * reference keeps its contents.
     */
    public static ArrayList<NewsPanel> newsPanels = new ArrayList<>();

    /**
     * Parses status and message from a JSON response and shows a result dialog that can't be
     * cancelled. If parsing fails before status is read, status stays "0", matches neither SUCCESS
     * nor FAILED, and the dialog shows as pending. A missing message leaves the text empty. Only
     * the OK button closes the dialog, and only a success also finishes the calling activity.
     */
    public static void showRechargePopup(String response, final Context context, final Activity activity) {
        String status = "0";
        String message = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            status = jsonObject.getString("status");
            message = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // With outside taps and back ignored, the OK handler below is the only place where the
        // success case can finish the activity.
        dialog.setCancelable(false);

        View view = LayoutInflater.from(context).inflate(R.layout.popup_view, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        Button btnOk = (Button) view.findViewById(R.id.btnOk);

        String title = "";

        // Every status other than SUCCESS and FAILED, including the "0" default, falls to the
        // pending branch.
        if (status.equals(ResponseStatus.SUCCESS.toString())) {
            tvTitle.setTextColor(context.getResources().getColor(R.color.green));
            ivImage.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
            title = "RECHARGE SUCCESS";
        } else if (status.equals(ResponseStatus.FAILED.toString())) {
            tvTitle.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            ivImage.setImageResource(R.drawable.ic_baseline_error_red_24);
            title = "RECHARGE FAILED";
        } else {
            tvTitle.setTextColor(context.getResources().getColor(R.color.yellow));
            ivImage.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
            title = "RECHARGE PENDING";
        }

        tvTitle.setText(title);
        tvMessage.setText(message);

        dialog.setView(view);
        AlertDialog alertDialog = dialog.create();
        // Makes the dialog window's own background transparent so that only the inflated layout is
        // drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // The sound is picked from the title text, so the title strings here must stay equal to
        // those checked in getNotificationSoundUri. A sound that can't be resolved is not played.
        Uri soundUri = getNotificationSoundUri(context, title);

        Ringtone ringtone = RingtoneManager.getRingtone(context, soundUri);
        if (ringtone != null) {
            ringtone.play();
        }

        // status is reassigned above, so it isn't effectively final; this copy lets the anonymous
        // listener read it.
        String finalStatus = status;
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (finalStatus.equals(ResponseStatus.SUCCESS.toString())) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Shows the cashback dialog with its message rendered from HTML. It then flags the stored
     * notification with the given id as having shown its cashback. The dialog is built on the
     * activity while the layout is inflated from context, and it stays cancelable.
     */
    public static void showCashbackDialog(final Context context, Activity activity, String title, String message, final int id) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(context).inflate(R.layout.cashback_view, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);

        ScratchView scratchView = (ScratchView) view.findViewById(R.id.scratch_view);
        scratchView.setRevealListener(new ScratchView.IRevealListener() {
            @Override
            public void onRevealed(ScratchView scratchView) {
            }

            @Override
            public void onRevealPercentChangedListener(ScratchView scratchView, float percent) {
            }
        });

        tvTitle.setText(title);
        tvMessage.setText(fromHtmlCompat(message));

        dialog.setView(view);
        AlertDialog alertDialog = dialog.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Notifications are kept as one JSON array string under "notif"; when that key is absent
        // nothing is written.
        SharedPreferences sharedPreferences = context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("notif")) {
            String jsonString = sharedPreferences.getString("notif", "");
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                JSONArray newArray = new JSONArray();
                // Each pass commits the array built so far, so after the last pass the stored
                // array holds every entry in its original order. Every entry whose "id" equals the
                // argument is marked, and an id that matches nothing leaves the content unchanged.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.getInt("id") == id) {
                        object.put("is_cashback_shown", true);
                    }
                    newArray.put(object);
                    String jsonData = newArray.toString();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("notif", jsonData);
                    editor.commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts an asynchronous Firebase Cloud Messaging topic subscription and returns at once; the
     * outcome is not reported to the caller.
     */
    public static void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                task.isSuccessful();
            }
        });
    }

    /**
     * Reverses encryptString using the key from AppConstants.ENCRYPTION_KEY. The Base64 input is
     * decoded, its first 16 bytes become the IV, and the remaining bytes are decrypted with
     * AES/CBC/PKCS5Padding. Any failure is caught: a key of the wrong length, bad Base64, input
     * shorter than 16 bytes or a padding error. The result then comes from an AesKey built from
     * null instead of from the plain text.
     */
    public static String decryptString(String encryptedValue) {
        String key = AppConstants.ENCRYPTION_KEY;
        AesKey aesKey;
        try {
            // The key is checked before any decoding, so a bad key takes the same fallback path as
            // bad input.
            if (!AesKey.isValidAesKeyLength(key)) {
                throw new Exception("Secret key's length must be 128, 192 or 256 bits");
            }
            byte[] data = Base64.decode(encryptedValue, Base64.DEFAULT);
            // The first 16 bytes hold the IV, the rest is the ciphertext
            IvParameterSpec ivSpec = new IvParameterSpec(data, 0, 16);
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // Decrypts from offset 16 for data.length - 16 bytes. For example, a 48-byte decoded
            // payload gives a 16-byte IV and 32 bytes of ciphertext, which is two AES blocks.
            byte[] decrypted = cipher.doFinal(data, 16, data.length - 16);
            String plainText = new String(decrypted);
            AesKey.toHex(ivSpec.getIV());
            aesKey = new AesKey(plainText);
        } catch (Throwable e) {
            e.printStackTrace();
            e.getMessage();
            aesKey = new AesKey(null);
        }
        return aesKey.keyValue;
    }

    /**
     * Encrypts with AES/CBC/PKCS5Padding and a fresh random IV on each call, so the same input
     * gives a different result each time. The output is Base64 of the IV followed by the
     * ciphertext, the layout decryptString expects. As with decryption, any failure yields the
     * keyValue of an AesKey built from null.
     */
    public static String encryptString(String value) {
        String key = AppConstants.ENCRYPTION_KEY;
        AesKey aesKey;
        try {
            if (!AesKey.isValidAesKeyLength(key)) {
                throw new Exception("Secret key's length must be 128, 192 or 256 bits");
            }
            SecureRandom random = new SecureRandom();
            // Eight random bytes are turned into hex text, and that text's UTF-8 bytes form the
            // IV. AES/CBC needs a 16-byte IV, and decryptString reads exactly 16 bytes back.
            byte[] randomBytes = new byte[8];
            random.nextBytes(randomBytes);
            byte[] ivBytes = AesKey.toHex(randomBytes).getBytes("UTF-8");
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // Example: a 5-byte UTF-8 value pads to one 16-byte block, so the buffer holds 16 IV
            // bytes plus 16 cipher bytes, 32 in all, before Base64.
            byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
            // The IV is prepended to the ciphertext
            ByteBuffer buffer = ByteBuffer.allocate(ivBytes.length + encrypted.length);
            buffer.put(ivBytes);
            buffer.put(encrypted);
            // Base64.DEFAULT inserts line breaks and a trailing newline; decryptString decodes
            // with the same flag, so the pair round-trips.
            String cipherText = Base64.encodeToString(buffer.array(), Base64.DEFAULT);
            aesKey = new AesKey(cipherText);
        } catch (Throwable e) {
            e.printStackTrace();
            e.getMessage();
            aesKey = new AesKey(null);
        }
        return aesKey.keyValue;
    }

    /**
     * Reads the whole content of a Uri into memory in 4096-byte chunks. Returns null when the
     * resolver can't open the Uri, the stream is null or a read fails; an empty source gives an
     * empty array.
     */
    public static byte[] readUriBytes(Context c, Uri sampleFile) {
        byte[] data = null;
        try {
            InputStream attachment = c.getContentResolver().openInputStream(sampleFile);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // openInputStream may return null; this turns that case into an exception, so the
            // catch returns null instead of reading from nothing.
            Objects.requireNonNull(attachment, "null reference");
            byte[] buffer = new byte[4096];
            int read;
            while ((read = attachment.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            data = output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Maps a dialog title to a bundled raw sound, as an android.resource Uri built from the
     * package name and the resource id. Only the exact pending and failed titles are matched; any
     * other text, including an empty one, gets the success sound.
     */
    public static Uri getNotificationSoundUri(Context context, String title) {
        Uri soundUri;
        if (title.equals("RECHARGE PENDING")) {
            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.pending);
        } else if (title.equals("RECHARGE FAILED")) {
            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.failed);
        } else {
            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.success);
        }
        return soundUri;
    }

    /**
     * Switches the app's resources to the given language code, lowercasing it first, so "HI"
     * becomes "hi". The locale is applied through setLocale and again through the deprecated
     * locale field, with resources updated after each. A null code throws before the configuration
     * changes, and the exception is swallowed.
     */
    @SuppressWarnings("deprecation")
    public static void setAppLocale(Context context, String code) {
        try {
            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(new Locale(code.toLowerCase()));
            resources.updateConfiguration(configuration, displayMetrics);

            configuration.locale = new Locale(code.toLowerCase());
            resources.updateConfiguration(configuration, displayMetrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true when the GSTIN pattern occurs anywhere in the input, since find() is used
     * rather than a whole-string match. The pattern is a state code from 01 to 37, five letters,
     * four digits, a letter, a character from 1-9 or A-Z, a Z in either case, and a final digit or
     * capital letter. For example, "27AAAAA0000A1Z5" passes and "38AAAAA0000A1Z5" does not. A null
     * input throws.
     */
    public static Boolean isValidGstin(String gstin) {
        String emailPattern = "([0][1-9]|[1-2][0-9]|[3][0-7])([A-Z]{5}[0-9]{4}[A-Z]{1}[1-9A-Z]{1}[zZ]{1}[0-9A-Z]{1})";
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(gstin);
        return matcher.find();
    }

    /**
     * Looks for ten digits starting with 6 to 9 anywhere in the input. "9876543210" passes and
     * "5876543210" fails, while "919876543210" also passes because find() matches ten digits
     * inside it.
     */
    public static Boolean isValidMobile(String mobile) {
        String mobilePattern = "[6-9][0-9]{9}";
        Pattern pattern = Pattern.compile(mobilePattern);
        Matcher matcher = pattern.matcher(mobile);
        return matcher.find();
    }

    /**
     * Five capitals, four digits and one capital, for example "ABCDE1234F"; as with the others,
     * find() also matches inside a longer string.
     */
    public static Boolean isValidPan(String pan) {
        String panPattern = "[A-Z]{5}[0-9]{4}[A-Z]{1}";
        Pattern pattern = Pattern.compile(panPattern);
        Matcher matcher = pattern.matcher(pan);
        return matcher.find();
    }

    /**
     * Encodes as lossless PNG, so the quality argument of 100 has no effect; a null bitmap gives
     * null.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        byte[] bytes = null;
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            bytes = stream.toByteArray();
        }
        return bytes;
    }

    /**
     * A null array gives null, and bytes that aren't a decodable image also give null from
     * BitmapFactory.
     */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        Bitmap bitmap = null;
        if (bytes != null) {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return bitmap;
    }

    /**
     * Returns the stored "language_code", or "en" when none has been saved.
     */
    public static String getSavedLanguage(Context context) {
        String code = "en";
        SharedPreferences sharedPreferences = context.getSharedPreferences("language_pref", Context.MODE_PRIVATE);
        if(sharedPreferences.contains("language_code")) {
            code = sharedPreferences.getString("language_code", code);
        }
        return code;
    }

    /**
     * Content Uris take the extension from the resolver's MIME type, and other Uris take it from
     * the path's file name. Returns null when the type is unknown or when an exception is caught,
     * such as for a null scheme or path.
     */
    public static String getFileExtension(Context context, Uri uri) {
        String extension = null;
        try {
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                final MimeTypeMap mime = MimeTypeMap.getSingleton();
                extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
            } else {
                extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extension;
    }

    /**
     * Html.fromHtml with a mode flag exists from API 24; older devices use the single-argument
     * form.
     */
    public static Spanned fromHtmlCompat(String content) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT);
        } else {
            //noinspection deprecation
            return Html.fromHtml(content);
        }
    }

    /**
     * Content Uris ask the resolver. Other Uris map the extension in the Uri text through
     * MimeTypeMap after lowercasing it, so ".../photo.JPG" gives "image/jpeg". Returns null when
     * the type is unknown or on any caught exception.
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        try {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                ContentResolver cr = context.getContentResolver();
                mimeType = cr.getType(uri);
            } else {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mimeType;
    }

    /**
     * Linear search that returns the bitmap of the first operator whose id equals operatorID, or
     * null when none does.
     */
    public static Bitmap getOperatorImage(ArrayList<Operator> operators, String operatorID) {
        Bitmap drawable = null;
        for (int i = 0; i < operators.size(); i++) {
            Operator operator = operators.get(i);
            if (operator.operator_id.equals(operatorID)) {
                drawable = operator.operator_image;
                break;
            }
        }
        return drawable;
    }

    /**
     * Position of the first operator with a matching id, or -1 when none matches or the list is
     * empty.
     */
    public static int getOperatorIndex(ArrayList<Operator> operators, String operatorID) {
        int index = -1;
        for (int i = 0; i < operators.size(); i++) {
            Operator operator = operators.get(i);
            if (operator.getOperator_id().equals(operatorID)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same first-match search over electricity providers; returns null when none matches.
     */
    public static Bitmap getProviderImage(ArrayList<ElectricityProvider> electricityProviders, String operatorID) {
        Bitmap drawable = null;
        for (int i = 0; i < electricityProviders.size(); i++) {
            ElectricityProvider provider = electricityProviders.get(i);
            if (provider.operator_id.equals(operatorID)) {
                drawable = provider.operator_image;
                break;
            }
        }
        return drawable;
    }

    /**
     * Position of the first matching provider, or -1 when there is none.
     */
    public static int getProviderIndex(ArrayList<ElectricityProvider> electricityProviders, String operatorID) {
        int index = -1;
        for (int i = 0; i < electricityProviders.size(); i++) {
            ElectricityProvider operator = electricityProviders.get(i);
            if (operator.getOperator_id().equals(operatorID)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Maps the user's id prefix to a role code: an id such as "RT1024" gives "RT", and an id that
     * starts with none of the six listed pairs gives "all". The listed prefixes don't overlap, so
     * at most one can match. A null id throws.
     */
    public static String getUserPrefix(User currentUser) {
        String prefix = "all";

        if (currentUser.getId().startsWith("MA")) {
            prefix = "MA";
        } else if (currentUser.getId().startsWith("MD")) {
            prefix = "MD";
        } else if (currentUser.getId().startsWith("DT")) {
            prefix = "DT";
        } else if (currentUser.getId().startsWith("RT")) {
            prefix = "RT";
        } else if (currentUser.getId().startsWith("CT")) {
            prefix = "CT";
        } else if (currentUser.getId().startsWith("PT")) {
            prefix = "PT";
        }

        return prefix;
    }

    /**
     * getPackageInfo throws when the package isn't installed, so reaching the return means it was
     * found; any exception yields false.
     */
    public static Boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares the package of the top activity in the most recent task with the app's hard-coded
     * package name. An empty task list, a missing service or any other exception yields false.
     */
    public static boolean isAppInForeground(Context context) {
        Boolean isInForeground = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            isInForeground = componentInfo.getPackageName().equals("com.sr_plus");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInForeground;
    }

    /**
     * Appends url to AppConstants.IMAGE_BASE_URL and loads the result through Glide with disk
     * caching, showing background_7 while it loads. An empty url sets background_7 directly. A
     * null url throws inside the try, so the view is left as it was.
     */
    public static void loadImage(Context context, ImageView imageView, String url) {
        try {
            if (!url.equals("")) {
                String path = AppConstants.IMAGE_BASE_URL + url;
                RequestOptions glideRequestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(context).load(path).placeholder(R.drawable.background_7).apply(glideRequestOptions).into(imageView);
            } else {
                imageView.setImageResource(R.drawable.background_7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadImage, but the url is prefixed with ApiUrls.BANNER_IMAGE_URL.
     */
    public static void loadBannerImage(Context context, ImageView imageView, String url) {
        try {
            if (!url.equals("")) {
                String path = ApiUrls.BANNER_IMAGE_URL + url;
                RequestOptions glideRequestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(context).load(path).placeholder(R.drawable.background_7).apply(glideRequestOptions).into(imageView);
            } else {
                imageView.setImageResource(R.drawable.background_7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow against ApiUrls.IMAGE_URL, with ic_image_placeholder used both as the placeholder
     * and as the empty-url image.
     */
    public static void loadPlaceholderImage(Context context, ImageView imageView, String url) {
        try {
            if (!url.equals("")) {
                String path = ApiUrls.IMAGE_URL + url;
                RequestOptions glideRequestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(context).load(path).placeholder(R.drawable.ic_image_placeholder).apply(glideRequestOptions).into(imageView);
            } else {
                imageView.setImageResource(R.drawable.ic_image_placeholder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the session. It clears Razorpay checkout data, resets the in-memory session fields and
     * wipes eight preference files, then restarts the app. Each commit is synchronous, so the
     * files are written before restartApp calls System.exit, and on that path control does not
     * return to the caller.
     */
    public static void logout(Context context) {
        Checkout.clearUserData(context);

        username = "";
        password = "";
        currentUser = new User();
        newsPanels = new ArrayList<>();

        // This file holds the encrypted credentials written by saveLoginCredentials.
        SharedPreferences sharedPreferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        sharedPreferences = context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        sharedPreferences = context.getSharedPreferences("image_pref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        sharedPreferences = context.getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        sharedPreferences = context.getSharedPreferences("fingerprint_pref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        sharedPreferences = context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        sharedPreferences = context.getSharedPreferences("login_pin_pref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        sharedPreferences = context.getSharedPreferences("ift_pin_pref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        restartApp(context);
    }

    public static void setClickableSpans(TextView textView, Pair<String, View.OnClickListener>[] pairs) {
        try {
            SpannableString ss = new SpannableString(textView.getText());
            for(Pair<String, View.OnClickListener> pair : pairs) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Clearing the selection and redrawing removes the highlight that
                        // LinkMovementMethod leaves on the tapped span, before the listener runs.
                        Selection.setSelection((Spannable) ((TextView) widget).getText(), 0);
                        widget.invalidate();
                        pair.second.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(true);
                    }
                };
                int startIndex = textView.getText().toString().indexOf(pair.first);
                int endIndex = startIndex + pair.first.length();
                ss.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Spans receive clicks only when LinkMovementMethod is set on the view.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(ss, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a red asterisk to the trimmed label through HTML, so the label text itself is also
     * parsed as HTML.
     */
    public static void appendRequiredMark(TextView view) {
        String getLabel = view.getText().toString().trim();
        String asterisk = "<font color='#cc0000'>&#42;</font>";
        getLabel = (getLabel + asterisk);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setText(Html.fromHtml(getLabel, Html.FROM_HTML_MODE_COMPACT));
        } else {
            view.setText(Html.fromHtml(getLabel));
        }
    }

    public static void openPlayStore(Context context){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sr_plus"));
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts the launcher activity in a cleared task, then ends the process with System.exit(0),
     * so static state is rebuilt from scratch. If getLaunchIntentForPackage returns null, this
     * line throws before the exit.
     */
    public static void restartApp(Context context) {
        ComponentName componentName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();
        Intent intent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(intent);
        System.exit(0);
    }

    /**
     * Shows the success toast, then stores username and password through encryptString, with the
     * "encrypted" and "is_new" flags set to true.
     */
    public static void saveLoginCredentials(Context context, String username, String password) {
        AppHelper.showToast(context, context.getResources().getString(R.string.login_successful));
        SharedPreferences sharedPreferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("username", AppHelper.encryptString(username));
        editor.putString("password", AppHelper.encryptString(password));
        editor.putBoolean("encrypted", true);
        editor.putBoolean("is_new", true);
        editor.commit();
    }

    // The names below are the ones other screens call; each does what the method it calls does.

    public static String commonToken = "", customerId = "", token = "", userId = "";

    public static ArrayList<NewsPanel> newsList = new ArrayList<>();

    public static String encode(String value) {
        return encryptString(value);
    }

    public static String encodeValue(String value) {
        return encryptString(value);
    }

    public static String toParam(String value) {
        return encryptString(value);
    }

    public static String encrypt(String value) {
        return encryptString(value);
    }

    public static String decrypt(String value) {
        return decryptString(value);
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static String getLanguageCode(Context context) {
        return getSavedLanguage(context);
    }

    /**
     * handleGatewayResponse, processPaymentResponse and showRechargeResponse all show the same
     * recharge dialog, so a success finishes the passed activity.
     */
    public static void handleGatewayResponse(String response, Context context, Activity activity) {
        showRechargePopup(response, context, activity);
    }

    public static void processPaymentResponse(String response, Context context, Activity activity) {
        showRechargePopup(response, context, activity);
    }

    public static void showRechargeResponse(String response, Context context, Activity activity) {
        showRechargePopup(response, context, activity);
    }

    public static int indexOfOperator(ArrayList<Operator> operators, String operatorID) {
        return getOperatorIndex(operators, operatorID);
    }

    public static Boolean isValidGstNumber(String gstin) {
        return isValidGstin(gstin);
    }

    public static void makeLinks(TextView textView, Pair<String, View.OnClickListener>[] pairs) {
        setClickableSpans(textView, pairs);
    }
}
