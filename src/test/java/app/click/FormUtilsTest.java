/*
 * Checks FormUtils against EditText fields built with Robolectric: validation reads the trimmed
 * text, while the param helpers differ in what they put in the map.
 */
package app.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import app.core.AppHelper;

/** What the forms check and send: trimmed checks, the value sent as typed, trimmed or encrypted. */
@RunWith(RobolectricTestRunner.class)
public class FormUtilsTest {

    private EditText field(String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(text);
        return field;
    }

    @Test
    public void checksLookAtTheTrimmedText() {
        // Three spaces trim to empty text.
        assertTrue(FormUtils.isTextEqual(field("   "), ""));
        assertEquals(10, FormUtils.getLength(field(" 9876543210 ")));
        assertTrue(FormUtils.isValidMobile(field(" 9876543210 ")));
        // Ten digits are not enough: a number starting with 5 is refused, as is a five-digit one.
        assertFalse(FormUtils.isValidMobile(field("5876543210")));
        assertFalse(FormUtils.isValidMobile(field("98765")));
    }

    @Test
    public void paramsGoAsTypedTrimmedOrEncrypted() {
        HashMap<String, String> params = new HashMap<>();
        FormUtils.putTextParam(field(" 100 "), params, "amount");
        FormUtils.putTrimmedParam(field(" 9876543210 "), params, "number");
        FormUtils.putEncryptedText(field(" 1234 "), params, "pin");
        // The amount keeps both of its spaces, and the number loses them.
        assertEquals(" 100 ", params.get("amount"));
        assertEquals("9876543210", params.get("number"));
        // Only the decrypted value is checked, so the encrypted form itself is not pinned down.
        assertEquals("1234", AppHelper.decryptString(params.get("pin")));
    }
}
